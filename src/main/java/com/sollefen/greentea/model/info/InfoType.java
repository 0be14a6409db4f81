/*
 * Serializable holder for one numeric type id, which reads 0 until set.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;

public class InfoType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
