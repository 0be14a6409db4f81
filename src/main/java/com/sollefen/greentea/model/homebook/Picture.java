package com.sollefen.greentea.model.homebook;

import android.view.View;

/**
 * view is the field MyImageViewer fills by reflection
 */
public class Picture {
	private String url;
	/**
	 * Transient, so serializers that honor the modifier skip it and keep only url.
	 */
	private transient View view;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
