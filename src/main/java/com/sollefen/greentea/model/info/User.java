/*
 * Serializable user profile: id, name, avatar and level icon URLs, gender, and an optional loaded
 * Bitmap.
 */
package com.sollefen.greentea.model.info;

import android.graphics.Bitmap;

import java.io.Serializable;

import com.sollefen.greentea.model.user.Gender;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String avatar_url;
	private String level_icon_url;
	private Gender gender;
	/**
	 * Transient, so Java serialization drops the Bitmap, and it reads null after deserialization
	 * until it is set again.
	 */
	private transient Bitmap bitmap;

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

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getLevel_icon_url() {
		return level_icon_url;
	}

	public void setLevel_icon_url(String level_icon_url) {
		this.level_icon_url = level_icon_url;
	}

	public Gender getGender() {
		// Returns a new empty Gender when none is set, so getGender().getName() never throws; the
		// substitute is not stored.
		return gender == null ? new Gender() : gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
