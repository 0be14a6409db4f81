/*
 * Serializable discount offer of a store: title, content, a picture given both as a URL and as a
 * Picture object, the store's name and id, creation time, and status.
 */
package com.sollefen.greentea.model.storeDetail;

import java.io.Serializable;

import com.sollefen.greentea.model.InfoSecondTypeStatue;
import com.sollefen.greentea.model.info.Picture;

public class DiscountInfos implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	/**
	 * Both picture_url and picture are held, and nothing here links one to the other.
	 */
	private String picture_url;
	private Picture picture;
	private String store_name;
	/**
	 * Int store id, which reads 0 when never set.
	 */
	private int store_id;
	private String created_at;
	private InfoSecondTypeStatue discount_status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public Picture getPicture() {
		// A new empty Picture stands in for null, with url null and rate 0.0.
		return picture == null ? new Picture() : picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public InfoSecondTypeStatue getDiscount_status() {
		// A new empty status stands in for null, so its id reads 0 and its name null.
		return discount_status == null ? new InfoSecondTypeStatue() : discount_status;
	}

	public void setDiscount_status(InfoSecondTypeStatue discount_status) {
		this.discount_status = discount_status;
	}
}
