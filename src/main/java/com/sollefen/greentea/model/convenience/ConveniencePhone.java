/*
 * Convenience phone entry with an id, name, number, a common-use flag and its ConvenienceType;
 * identity rests on the id alone.
 */
package com.sollefen.greentea.model.convenience;

import java.io.Serializable;

public class ConveniencePhone implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone_number;
	private boolean in_common_use;
	private ConvenienceType convenience_type;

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

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public boolean isIn_common_use() {
		return in_common_use;
	}

	public void setIn_common_use(boolean in_common_use) {
		this.in_common_use = in_common_use;
	}

	public ConvenienceType getConvenience_type() {
		// Returns a fresh empty ConvenienceType when none is set; edits made to it are not stored.
		return convenience_type == null ? new ConvenienceType() : convenience_type;
	}

	public void setConvenience_type(ConvenienceType convenience_type) {
		this.convenience_type = convenience_type;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts: two entries with id 5 but different names are equal, and two entries
		// whose id was never set are equal at 0.
		return o instanceof ConveniencePhone && ((ConveniencePhone) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
