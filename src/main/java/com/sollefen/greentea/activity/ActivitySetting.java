package com.sollefen.greentea.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.vanke.R;

/**
 * Hosts a single FragmentSetting and forwards dialog and activity-result callbacks to it, so the
 * fragment must exist before any of them arrive.
 */
public class ActivitySetting extends MyActivity implements ActivityFrame {

	FragmentSetting fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No fragment is restored after recreation: the one added below is the only one.
		super.onCreate(null);
		setContentView(R.layout.activity_setting);
		fragment = new FragmentSetting();
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		
	}

	@Override
	public void init(Object... obj) {
		
	}

	@Override
	public void refresh(Message msg, Object... obj) {

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// The birthday dialog (200) is prepared by the fragment, which sets the stored date.
		case 200:
			fragment.onPrepareDialog(id, dialog);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// these dialogs are built by the fragment
		switch (id) {
		case 1:
		case 3:
		case 200:
		case 110:
		case 111:
			dialog = fragment.onCreateDialog(id);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the fragment and the superclass is never called, so any other
		// fragment here would not receive results.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	

}
