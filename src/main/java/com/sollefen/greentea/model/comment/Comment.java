/*
 * Comment record: numeric id, text, last update time as a string, the author, and its Source.
 */
package com.sollefen.greentea.model.comment;

import com.sollefen.greentea.model.info.User;

public class Comment {
	private int id;
	private String content;
	private String updated_at;
	private User user;
	private Source info;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public User getUser() {
		// Both getters return a new empty object when the field is null, so reads never yield
		// null, but changes made to that object are not kept.
		return user == null ? new User() : user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Source getInfo() {
		return info == null ? new Source() : info;
	}

	public void setInfo(Source info) {
		this.info = info;
	}
}
