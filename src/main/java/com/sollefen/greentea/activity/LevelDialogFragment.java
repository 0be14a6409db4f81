/*
 * Shows the layout whose id is passed to newInstance in a ContentOverlay-styled, cancelable dialog
 * with a close button. The user from the arguments is stored by setUsersInfo, but nothing in the
 * view is filled from it.
 */
package com.sollefen.greentea.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.vanke.R;

public class LevelDialogFragment extends DialogFragment {

	String hashCode;
	UsersInfo userinfo;

	public void setUsersInfo(UsersInfo userinfo) {
		this.userinfo = userinfo;
	}

	public static LevelDialogFragment newInstance(int viewId,
			String hashCode, UsersInfo userinfo) {
		LevelDialogFragment frag = new LevelDialogFragment();
		Bundle args = new Bundle();
		args.putInt("viewId", viewId);
		args.putString("hashCode", hashCode);
		args.putSerializable("userinfo", userinfo);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				getArguments().getInt("viewId"), null);

		// The close button removes this fragment with a new transaction on the activity's fragment
		// manager, which also takes down its dialog.
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(LevelDialogFragment.this).commit();
			}
		});

		// Re-reads the user from the arguments each time the dialog is built, so the stored field
		// is set again on recreation.
		setUsersInfo((UsersInfo) getArguments().getSerializable("userinfo"));

		Dialog dialog = new Dialog(getActivity(), R.style.ContentOverlay);
		dialog.setCancelable(true);
		dialog.setContentView(view);

		return dialog;
	}
}
