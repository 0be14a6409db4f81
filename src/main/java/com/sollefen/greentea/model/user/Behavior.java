/*
 * Description text paired with an int point count that reads 0 until set.
 */
package com.sollefen.greentea.model.user;

public class Behavior {
	private String description;
	private int point;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
