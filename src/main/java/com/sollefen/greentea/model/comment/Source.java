/*
 * Holds an ID, a title and an InfoType; getInfo_type returns a new, unstored InfoType when none is
 * set, so it never returns null.
 */
package com.sollefen.greentea.model.comment;

import com.sollefen.greentea.model.info.InfoType;

/**
 * 这是关于用户点评来源的一个类
 */
public class Source {
	private int id;
	private String title;
	private InfoType info_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public InfoType getInfo_type() {
		return info_type == null ? new InfoType() : info_type;
	}

	public void setInfo_type(InfoType info_type) {
		this.info_type = info_type;
	}
}
