/*
 * Serializable details for a help entry: its status, a picture URL, and the picture's height-width
 * rate.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;

import com.sollefen.greentea.model.InfoSecondTypeStatue;

public class HelpInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private InfoSecondTypeStatue help_status;
	private String picture_url;
	/**
	 * Reads 0.0 until set.
	 */
	private float rate_height_width;

	public InfoSecondTypeStatue getHelp_status() {
		// Never returns null: a new empty status stands in, so its id reads 0 and its name null.
		return help_status == null ? new InfoSecondTypeStatue() : help_status;
	}

	public void setHelp_status(InfoSecondTypeStatue help_status) {
		this.help_status = help_status;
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
}
