/*
 * Package-private dialog fragment that shows a short profile card: the name, the first part of the
 * location, an avatar and a background picture. newInstance packs the layout id, a hash string and
 * the serialized user into the arguments. onCreateDialog inflates the layout, looks up the views,
 * wires the close button and calls setUsersInfo. setUsersInfo sets the text at once and loads the
 * images asynchronously, so it depends on the view lookups having already run.
 */
package com.sollefen.greentea.activity.index;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollefen.common.NetUtils;
import com.sollefen.common.UiUtils;
import com.sollefen.greentea.model.user.UsersInfo;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

class CardDialogFragment extends DialogFragment {

	String hashCode;
	UsersInfo userinfo;
	TextView name;
	TextView location;
	ImageView head_image;
	ImageView background_img;

	/**
	 * Splits the location on "-" and shows only the first piece, so "A-B" becomes "A"; a null
	 * location leaves the text unchanged.
	 */
	public void setUsersInfo(UsersInfo userinfo) {
		this.userinfo = userinfo;
		name.setText(userinfo.getName());
		if (userinfo.getLocation() != null) {
			String[] loc = userinfo.getLocation().split("-");
			location.setText(loc[0]);
		}

		// For the default avatar path, a local drawable is chosen by gender (id 1 male, otherwise
		// female) and rounded with 55. Remote avatars are downloaded and rounded with 130.
		if (userinfo.getAvatar_url().equals("/assets/avatar_default.jpg") ){
			Bitmap bitmapSex;
			if(userinfo.getGender().getId() == 1)
				bitmapSex = BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
			else
				bitmapSex = BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
			head_image.setImageBitmap(UiUtils.getRoundedCornerBitmap(bitmapSex,55));
		}else{
			NetUtils.asynBitMapFromUri(userinfo.getAvatar_url(), getActivity(),
					new GalHttpRequest.GalHttpLoadImageCallBack() {
						@Override
						public void imageLoaded(Bitmap bitmap) {
							head_image.setImageBitmap(UiUtils.getRoundedCornerBitmap(bitmap,130));
						}
					}, null, null, "获取作者头像");
		}

		// The background is set exactly as downloaded, with no rounding.
		NetUtils.asynBitMapFromUri(userinfo.getBg_picture_url(), getActivity(),
				new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						background_img.setImageBitmap(bitmap);
					}
				}, null, null, "获取背景大图");

	}

	public static CardDialogFragment newInstance(int viewId,
			String hashCode, UsersInfo userinfo) {
		CardDialogFragment frag = new CardDialogFragment();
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
		name = (TextView) view.findViewById(R.id.name);
		location = (TextView) view.findViewById(R.id.location);
		head_image = (ImageView) view.findViewById(R.id.headImage);
		background_img = (ImageView) view.findViewById(R.id.myBackGround);


		// Closing removes the fragment through a transaction on the activity's fragment manager,
		// which also takes its dialog down.
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(CardDialogFragment.this).commit();
			}
		});

		// Must follow the view lookups, because setUsersInfo writes into name, location and the
		// image fields.
		setUsersInfo((UsersInfo) getArguments().getSerializable("userinfo"));

		Dialog dialog = new Dialog(getActivity(), R.style.ContentOverlay);
		dialog.setCancelable(true);
		dialog.setContentView(view);

		return dialog;
	}
}
