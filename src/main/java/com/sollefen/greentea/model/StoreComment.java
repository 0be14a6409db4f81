/*
 * Comment on a store, holding the text, the creation time as a string, and the author.
 */
package com.sollefen.greentea.model;

import com.sollefen.greentea.model.info.User;

public class StoreComment {
	private String content;
	private String created_at;
	private User user;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public User getUser() {
		// A fresh empty User stands in for null, so callers can read the author without a null
		// check.
		return user == null ? new User() : user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
