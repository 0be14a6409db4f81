/*
 * Article with an id, a title, content, and a list of Picture entries from the homebook package.
 */
package com.sollefen.greentea.model.homebook;

import java.util.ArrayList;

public class Article {
	private int id;
	private String title;
	private String content;
	private ArrayList<Picture> pictures;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<Picture> getPictures() {
		// A new empty list replaces null, so pictures added to that list are lost.
		return pictures == null ? new ArrayList<Picture>() : pictures;
	}

	public void setPictures(ArrayList<Picture> pictures) {
		this.pictures = pictures;
	}
}
