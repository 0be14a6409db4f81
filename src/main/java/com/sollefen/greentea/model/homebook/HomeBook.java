/*
 * One homebook issue: title, serial number, creation time and cover URL as plain values, plus a
 * list of ArticlePreview entries for its articles.
 */
package com.sollefen.greentea.model.homebook;

import java.util.ArrayList;

public class HomeBook {
	private String title;
	private int serial_number;
	/**
	 * Creation time is kept as text and never parsed here.
	 */
	private String created_at;
	private String front_cover_url;
	private ArrayList<ArticlePreview> article_preview;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(int serial_number) {
		this.serial_number = serial_number;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getFront_cover_url() {
		return front_cover_url;
	}

	public void setFront_cover_url(String front_cover_url) {
		this.front_cover_url = front_cover_url;
	}

	public ArrayList<ArticlePreview> getArticle_preview() {
		// A missing list reads as a new empty one, so loops need no null check; items added to it
		// are not kept.
		return article_preview == null ? new ArrayList<ArticlePreview>() : article_preview;
	}

	public void setArticle_preview(ArrayList<ArticlePreview> article_preview) {
		this.article_preview = article_preview;
	}
}
