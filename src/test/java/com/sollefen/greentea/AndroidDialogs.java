package com.sollefen.greentea;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Managed dialogs as Android runs them: Robolectric's showDialog prepares a dialog before creating it (and only the
 * first time), so onPrepareDialog finds no views. Registered for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class AndroidDialogs extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// Calls Activity's own showDialog, not the shadow's, so the dialog is created before it is
		// prepared, and prepared on every show.
		return reflector(Dialogs.class, real).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Dialogs.class, real).dismissDialog(id);
	}

	@ForType(Activity.class)
	interface Dialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}
}
