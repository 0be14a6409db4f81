/*
 * Short entry for one article inside a homebook: the article id, the magazine id it belongs to,
 * its title, and an attachment string.
 */
package com.sollefen.greentea.model.homebook;

public class ArticlePreview {
	/**
	 * Both ids are ints and read 0 when never set, which cannot be told apart from a real 0.
	 */
	private int article_id;
	private int article_magazine_id;
	private String article_title;
	private String article_attachment;

	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public int getArticle_magazine_id() {
		return article_magazine_id;
	}

	public void setArticle_magazine_id(int article_magazine_id) {
		this.article_magazine_id = article_magazine_id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_attachment() {
		return article_attachment;
	}

	public void setArticle_attachment(String article_attachment) {
		this.article_attachment = article_attachment;
	}
}
