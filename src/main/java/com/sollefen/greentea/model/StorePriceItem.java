/*
 * Priced item with a name, a double price and a unit label; the price reads 0.0 until set.
 */
package com.sollefen.greentea.model;

public class StorePriceItem {
	private String name;
	private double price;
	private String unit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
