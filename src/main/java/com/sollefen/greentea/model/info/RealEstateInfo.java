/*
 * Serializable wrapper around a list of Picture objects; getPictures returns a new empty list when
 * none is set, so loops need no null check, but items added to that list are lost.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;
import java.util.ArrayList;

public class RealEstateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	ArrayList<Picture> pictures;

	public RealEstateInfo(ArrayList<Picture> pictures) {
		super();
		this.pictures = pictures;
	}

	public RealEstateInfo() {
		super();
	}

	public ArrayList<Picture> getPictures() {
		return pictures == null ? new ArrayList<Picture>() : pictures;
	}

	public void setPictures(ArrayList<Picture> pictures) {
		this.pictures = pictures;
	}

}
