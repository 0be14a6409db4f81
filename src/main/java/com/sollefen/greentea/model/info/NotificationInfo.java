/*
 * Serializable pair of a notification's status and type, both reusing the shared id and name
 * shapes.
 */
package com.sollefen.greentea.model.info;

import java.io.Serializable;

import com.sollefen.greentea.model.InfoSecondType;
import com.sollefen.greentea.model.InfoSecondTypeStatue;

public class NotificationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private InfoSecondTypeStatue notification_status;
	private InfoSecondType notification_type;

	public InfoSecondTypeStatue getNotification_status() {
		// Each getter here substitutes a new empty object for null, so callers can read ids and
		// names directly; the substitute is not stored.
		return notification_status == null ? new InfoSecondTypeStatue() : notification_status;
	}

	public void setNotification_status(InfoSecondTypeStatue notification_status) {
		this.notification_status = notification_status;
	}

	public InfoSecondType getNotification_type() {
		return notification_type == null ? new InfoSecondType() : notification_type;
	}

	public void setNotification_type(InfoSecondType notification_type) {
		this.notification_type = notification_type;
	}
}
