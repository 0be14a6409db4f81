/*
 * Serializable category for convenience phones as an id and a name; id reads 0 and name null until
 * set.
 */
package com.sollefen.greentea.model.convenience;

import java.io.Serializable;

public class ConvenienceType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
