/*
 * Serializable complaint detail with a picture URL, a type, a status, a height-to-width ratio, a
 * solution text and a transient Bitmap; the type and status getters return new empty objects when
 * unset, never null.
 */
package com.sollefen.greentea.model.info;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Complaint_info implements Serializable {

	private String picture_url;
	private Complaint_info_type complaint_info_type;
	private Complaint_info_status complaint_info_status;
	/**
	 * A float that is 0f when never set; for example, a width of 300 multiplied by it then gives
	 * 0.
	 */
	private float rate_height_width;
	private String  solution;
	private transient Bitmap bitmap;

	public Complaint_info_type getComplaint_info_type() {
		return complaint_info_type == null ? new Complaint_info_type() : complaint_info_type;
	}

	public void setComplaint_info_type(Complaint_info_type complaint_info_type) {
		this.complaint_info_type = complaint_info_type;
	}

	public Complaint_info_status getComplaint_info_status() {
		// The new Complaint_info_status is not stored, so setting values on it does not change
		// this object.
		return complaint_info_status == null ? new Complaint_info_status() : complaint_info_status;
	}

	public void setComplaint_info_status(
			Complaint_info_status complaint_info_status) {
		this.complaint_info_status = complaint_info_status;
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

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}
}
