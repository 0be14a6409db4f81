/*
 * Adds a store's intro title, description and discount list on top of the fields it inherits from
 * Store.
 */
package com.sollefen.greentea.model.storeDetail;

import java.util.ArrayList;

import com.sollefen.greentea.model.arroundSeller.Store;

public class StoreDetail extends Store {
	private static final long serialVersionUID = 1L;
	private String intro_title;
	private String description;
	private ArrayList<DiscountInfos> discount_infos;

	public String getIntro_title() {
		return intro_title;
	}

	public void setIntro_title(String intro_title) {
		this.intro_title = intro_title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<DiscountInfos> getDiscount_infos() {
		// A missing list reads as a new empty one; discounts added to it are not kept on the
		// store.
		return discount_infos == null ? new ArrayList<DiscountInfos>() : discount_infos;
	}

	public void setDiscount_infos(ArrayList<DiscountInfos> discount_infos) {
		this.discount_infos = discount_infos;
	}
}
