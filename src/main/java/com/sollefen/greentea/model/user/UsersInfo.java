/*
 * Serializable profile of the signed-in user: id, token, name, email, birthday, location, picture
 * URLs, player uid and gender, plus two transient Bitmaps. ActivityReply reads the token from
 * MainService.usersInfo when it queues a task. The tests expect MainService.usersInfo to be null
 * for a visitor and after logout.
 */
package com.sollefen.greentea.model.user;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UsersInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Sent as the token parameter of queued tasks, such as the reply in ActivityReply.
	 */
	private String token;
	private String name;
	private String email;
	/**
	 * Birthday is kept as text, with no date parsing here.
	 */
	private String birthday;
	private String location;
	private String avatar_url;
	private String bg_picture_url;
	private String level_icon_url;
	private String player_uid;
	private Gender gender;
	/**
	 * Both Bitmaps are transient, so they come back null after Java deserialization and have to be
	 * set again.
	 */
	private transient Bitmap avatar;
	private transient Bitmap bg_picture;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getBg_picture_url() {
		return bg_picture_url;
	}

	public void setBg_picture_url(String bg_picture_url) {
		this.bg_picture_url = bg_picture_url;
	}

	public String getLevel_icon_url() {
		return level_icon_url;
	}

	public void setLevel_icon_url(String level_icon_url) {
		this.level_icon_url = level_icon_url;
	}

	public String getPlayer_uid() {
		return player_uid;
	}

	public void setPlayer_uid(String player_uid) {
		this.player_uid = player_uid;
	}

	public Gender getGender() {
		// A new empty Gender replaces null, with id 0 and name null.
		return gender == null ? new Gender() : gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	public Bitmap getBg_picture() {
		return bg_picture;
	}

	public void setBg_picture(Bitmap bg_picture) {
		this.bg_picture = bg_picture;
	}
}
