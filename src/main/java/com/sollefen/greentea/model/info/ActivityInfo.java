/*
 * Serializable details for an activity entry: status, a picture URL with a height-width rate, the
 * place, begin and end times, and a base64 string.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;

import com.sollefen.greentea.model.InfoSecondTypeStatue;

public class ActivityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Status reuses the InfoSecondTypeStatue shape and is read through a getter that never returns
	 * null.
	 */
	private InfoSecondTypeStatue activity_status;
	private String picture_url;
	/**
	 * Float that reads 0.0 until set; nothing here computes it.
	 */
	private float rate_height_width;
	private String locale;
	/**
	 * Begin and end times are plain strings, and their order is not checked.
	 */
	private String time_begin;
	private String time_end;
	private String base64;

	public InfoSecondTypeStatue getActivity_status() {
		// A fresh empty status replaces null, with id 0 and name null.
		return activity_status == null ? new InfoSecondTypeStatue() : activity_status;
	}

	public void setActivity_status(InfoSecondTypeStatue activity_status) {
		this.activity_status = activity_status;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public float getRate_height_width() {
		return rate_height_width;
	}

	public void setRate_height_width(float rate_height_width) {
		this.rate_height_width = rate_height_width;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTime_begin() {
		return time_begin;
	}

	public void setTime_begin(String time_begin) {
		this.time_begin = time_begin;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}
}
