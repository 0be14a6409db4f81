/*
 * Serializable picture entry: a URL and a float height-width rate that reads 0.0 until set; unlike
 * the homebook Picture, it holds no View.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;

public class Picture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private float rate_height_width;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getRate_height_width() {
		return rate_height_width;
	}

	public void setRate_height_width(float rate_height_width) {
		this.rate_height_width = rate_height_width;
	}
}
