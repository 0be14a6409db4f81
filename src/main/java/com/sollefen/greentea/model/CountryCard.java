/*
 * Serializable holder of seven string fields with a getter and setter for each; nothing is
 * validated or converted, so every value is whatever text was set, and null before that.
 */
package com.sollefen.greentea.model;

import java.io.Serializable;

public class CountryCard implements Serializable {
	private String returnCode;
	private String ID;
	private String accountStatus;
	/**
	 * Money is kept as text, so any sum or comparison must parse it first, and an unset value
	 * stays null.
	 */
	private String money;
	private String name;
	private String randomCode;
	private String card;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRandomCode() {
		return randomCode;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}
}
