/*
 * Named subtype of InfoSecondTypeStatue that adds no fields.
 */
package com.sollefen.greentea.model.info;

import com.sollefen.greentea.model.InfoSecondTypeStatue;

public class Complaint_info_status extends InfoSecondTypeStatue {
	private static final long serialVersionUID = 1L;
}
