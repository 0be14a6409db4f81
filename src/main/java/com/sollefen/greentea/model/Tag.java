/*
 * Name and merchant type id are fixed at construction; only the showing flag can change
 * afterwards.
 */
package com.sollefen.greentea.model;

/**
 * 弹出菜单里的一个筛选标签;相等只看merchant_type_id和name,不看showing
 */
public class Tag {
	private boolean showing;
	private String name;
	private String merchant_type_id;

	public Tag(boolean showing, String name, String merchant_type_id) {
		this.showing = showing;
		this.name = name;
		this.merchant_type_id = merchant_type_id;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public String getName() {
		return name;
	}

	public String getMerchant_type_id() {
		return merchant_type_id;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tag))
			return false;
		Tag t = (Tag) o;
		// Each field is compared null-safely, so two tags with null ids and equal names are equal.
		return (merchant_type_id == null ? t.merchant_type_id == null : merchant_type_id.equals(t.merchant_type_id))
				&& (name == null ? t.name == null : name.equals(t.name));
	}

	@Override
	public int hashCode() {
		// Combines both hashes so that equal tags hash alike: id "1" (hash 49) with a null name
		// gives 49 * 31 = 1519.
		return (merchant_type_id == null ? 0 : merchant_type_id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}
}
