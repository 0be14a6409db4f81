/*
 * Builds a dialog fragment whose content is a layout chosen by the caller. newInstance packs the
 * layout id into the arguments, and onCreateDialog inflates that layout, wires its close view and
 * wraps it in a cancelable dialog with the ContentOverlay style.
 */
package com.sollefen.greentea.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.sollefen.greentea.vanke.R;

/**
 * 青禾家书 information dialog: shows the layout given by "viewId"; R.id.close removes the fragment.
 */
public class JiaDialogFragment extends DialogFragment {

	public static JiaDialogFragment newInstance(int viewId, String hashCode) {
		JiaDialogFragment frag = new JiaDialogFragment();
		Bundle args = new Bundle();
		args.putInt("viewId", viewId);
		args.putString("hashCode", hashCode);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The inflated layout must contain a view with id close, or the next line throws
		// NullPointerException.
		View view = LayoutInflater.from(getActivity()).inflate(getArguments().getInt("viewId"), null);
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(JiaDialogFragment.this).commit();
			}
		});
		Dialog dialog = new Dialog(getActivity(), R.style.ContentOverlay);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		return dialog;
	}
}
