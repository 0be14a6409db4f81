/*
 * Serializable id and name pair; id reads 0 and name null until a setter runs.
 */
package com.sollefen.greentea.model;

import java.io.Serializable;

/**
 * 信息的状态(id, name),活动、求助、通知、交易、投诉和优惠的状态都是这个形状
 */
public class InfoSecondTypeStatue implements Serializable {
	/**
	 * Subclasses such as Complaint_info_status declare their own value.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
