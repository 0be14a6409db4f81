/*
 * Named subtype of InfoSecondType that adds no fields.
 */
package com.sollefen.greentea.model.info;

import com.sollefen.greentea.model.InfoSecondType;

public class Complaint_info_type extends InfoSecondType {
	private static final long serialVersionUID = 1L;
}
