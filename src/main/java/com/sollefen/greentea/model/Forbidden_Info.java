/*
 * Serializable holder for a forbidden state: a flag, start and end times, a further status string,
 * and elapsed and remaining times, all stored as strings without parsing or validation.
 */
package com.sollefen.greentea.model;

import java.io.Serializable;

public class Forbidden_Info implements Serializable {
	/**
	 * A String rather than a boolean, so callers compare its text instead of testing it directly.
	 */
	private String is_forbidden;
	private String stime_forbidden;
	private String etime_forbidden;
	private String st_forbidden;
	private String elapsed_time;
	private String remain_time;

	

	public String getIs_forbidden() {
		return is_forbidden;
	}

	/**
	 * Returns the same field as getIs_forbidden, so changing the type of is_forbidden means
	 * changing both accessors.
	 */
	public String isIs_forbidden() {
		return is_forbidden;
	}

	public void setIs_forbidden(String is_forbidden) {
		this.is_forbidden = is_forbidden;
	}

	public String getStime_forbidden() {
		return stime_forbidden;
	}

	public void setStime_forbidden(String stime_forbidden) {
		this.stime_forbidden = stime_forbidden;
	}

	public String getEtime_forbidden() {
		return etime_forbidden;
	}

	public void setEtime_forbidden(String etime_forbidden) {
		this.etime_forbidden = etime_forbidden;
	}

	public String getSt_forbidden() {
		return st_forbidden;
	}

	public void setSt_forbidden(String st_forbidden) {
		this.st_forbidden = st_forbidden;
	}

	public String getElapsed_time() {
		return elapsed_time;
	}

	public void setElapsed_time(String elapsed_time) {
		this.elapsed_time = elapsed_time;
	}

	public String getRemain_time() {
		return remain_time;
	}

	public void setRemain_time(String remain_time) {
		this.remain_time = remain_time;
	}

}
