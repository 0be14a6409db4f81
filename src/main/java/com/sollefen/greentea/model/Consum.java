/*
 * Serializable holder for one consumption record, keeping money, time, aim, status and a page
 * number, all as plain strings; each getter returns the stored field unchanged and each setter
 * overwrites it, with no parsing or checks.
 */
package com.sollefen.greentea.model;

import java.io.Serializable;

public class Consum implements Serializable {

	private String consumMoney;
	private String consumTime;
	private String consumAim;
	private String consumStatus;
	/**
	 * The page number is a String, so any paging arithmetic must parse it first.
	 */
	private String pageNum;
	
	
	public String getPageNum() {
		return pageNum;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
	public String getConsumMoney() {
		return consumMoney;
	}
	public void setConsumMoney(String consumMoney) {
		this.consumMoney = consumMoney;
	}
	public String getConsumTime() {
		return consumTime;
	}
	public void setConsumTime(String consumTime) {
		this.consumTime = consumTime;
	}
	public String getConsumAim() {
		return consumAim;
	}
	public void setConsumAim(String consumAim) {
		this.consumAim = consumAim;
	}
	public String getConsumStatus() {
		return consumStatus;
	}
	public void setConsumStatus(String consumStatus) {
		this.consumStatus = consumStatus;
	}
}
