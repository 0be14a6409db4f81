/*
 * Describes one support service: numeric id, name, description, address, phone number, opening
 * time and picture URL, each with a getter and setter.
 */
package com.sollefen.greentea.model;

public class SupportService {
	/**
	 * Reads 0 until set.
	 */
	private int id;
	private String name;
	private String description;
	private String address;
	/**
	 * The phone number is a string, so leading zeros and separators are kept as entered.
	 */
	private String phone_number;
	/**
	 * Opening time is free text, and nothing here parses it.
	 */
	private String open_time;
	private String picture_url;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}
}
