/*
 * Serializable trade listing: type, status, picture URL, a boxed Double price, a condition ID, a
 * height-to-width ratio, a transient Bitmap and a base64 string. It is filled either by the
 * five-argument constructor, which leaves the ratio, bitmap and base64 unset, or by setters after
 * the empty constructor.
 */
package com.sollefen.greentea.model.info;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 交易信息呢的BEAN类
 */
public class FleaMarketInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private FleaMarketType flea_market_type;
	private FleaMarketStatus flea_market_status;
	private String picture_url;
	/**
	 * A boxed Double, so it can be null, and unboxing a null price into a double throws
	 * NullPointerException.
	 */
	private Double price;
	private int condition_id;
	private float rate_height_width;
	private transient Bitmap bitmap;
	/**
	 * Unlike bitmap, this string is not transient, so it is written out with the object when it is
	 * serialized.
	 */
	private String base64;

	public FleaMarketInfo(FleaMarketType flea_market_type,
			FleaMarketStatus flea_market_status, String picture_url,
			Double price, int condition_id) {
		super();
		this.flea_market_type = flea_market_type;
		this.flea_market_status = flea_market_status;
		this.picture_url = picture_url;
		this.price = price;
		this.condition_id = condition_id;
	}

	public FleaMarketInfo() {
		super();
	}

	public FleaMarketType getFlea_market_type() {
		// Returns a new FleaMarketType when the field is unset, without storing it, so two calls
		// give two distinct objects.
		return flea_market_type == null ? new FleaMarketType() : flea_market_type;
	}

	public void setFlea_market_type(FleaMarketType flea_market_type) {
		this.flea_market_type = flea_market_type;
	}

	public FleaMarketStatus getFlea_market_status() {
		return flea_market_status == null ? new FleaMarketStatus() : flea_market_status;
	}

	public void setFlea_market_status(FleaMarketStatus flea_market_status) {
		this.flea_market_status = flea_market_status;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getCondition_id() {
		return condition_id;
	}

	public void setCondition_id(int condition_id) {
		this.condition_id = condition_id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}

	public float getRate_height_width() {
		return rate_height_width;
	}

	public void setRate_height_width(float rate_height_width) {
		this.rate_height_width = rate_height_width;
	}

	

}
