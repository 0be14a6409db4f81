/*
 * Plain id and name pair with getters and setters; id reads 0 and name null until set.
 */
package com.sollefen.greentea.model;

import java.io.Serializable;

/**
 * 信息的二级分类(id, name),也是投诉部门、交易类型和通知类型的形状
 */
public class InfoSecondType implements Serializable {
	/**
	 * A fixed value keeps serialized copies readable as long as the fields stay the same.
	 */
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
