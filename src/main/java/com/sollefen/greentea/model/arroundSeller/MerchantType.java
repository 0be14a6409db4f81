/*
 * Serializable wrapper around a single merchant type name, null until set.
 */
package com.sollefen.greentea.model.arroundSeller;

import java.io.Serializable;

public class MerchantType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
