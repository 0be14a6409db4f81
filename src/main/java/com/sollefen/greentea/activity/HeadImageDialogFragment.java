/*
 * Shows a user's profile card in a dialog: the name, the first part of the location, an avatar, a
 * level icon and a background picture. newInstance stores the layout id, a hash string and the
 * serialized user in the fragment arguments. onCreateDialog inflates that layout, looks up the
 * view fields, wires the close button and then calls setUsersInfo. setUsersInfo sets the text at
 * once and starts three asynchronous image loads whose callbacks fill the image views. Because
 * setUsersInfo writes into the view fields, it only works after onCreateDialog has looked them up.
 */
package com.sollefen.greentea.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

public class HeadImageDialogFragment extends DialogFragment {

	String hashCode;
	UsersInfo userinfo;
	TextView name;
	TextView location;
	ImageView head_image;
	ImageView level_icon;
	ImageView background_img;

	/**
	 * Stores the user and fills the card. A location such as "A-B" shows only "A", and a null
	 * location leaves the text view as inflated. Name, avatar URL and level and background URLs
	 * are read without null checks.
	 */
	public void setUsersInfo(UsersInfo userinfo) {
		this.userinfo = userinfo;
		name.setText(userinfo.getName());
		if (userinfo.getLocation() != null) {
			String[] loc = userinfo.getLocation().split("-");
			location.setText(loc[0]);
		}

		// The default avatar path is not fetched over the network. Gender id 1 picks the male
		// drawable and any other id picks the female one. The local bitmap is rounded with 55,
		// while a downloaded avatar is rounded with 130.
		if (userinfo.getAvatar_url().equals("/assets/avatar_default.jpg") ){
			Bitmap bitmapSex;
			if(userinfo.getGender().getId() == 1)
				bitmapSex = BitmapFactory.decodeResource(getResources(), R.drawable.user_male);
			else
				bitmapSex = BitmapFactory.decodeResource(getResources(), R.drawable.user_female);
			head_image.setImageBitmap(UiUtils.getRoundedCornerBitmap(bitmapSex,55));
		}else{
			// Each load returns at once; its callback later writes only into its own image view,
			// so the three images can appear in any order.
			NetUtils.asynBitMapFromUri(userinfo.getAvatar_url(), getActivity(),
					new GalHttpRequest.GalHttpLoadImageCallBack() {
						@Override
						public void imageLoaded(Bitmap bitmap) {
							head_image.setImageBitmap(UiUtils.getRoundedCornerBitmap(bitmap,130));
						}
					}, null, null, "获取作者头像");
		}

		NetUtils.asynBitMapFromUri(userinfo.getLevel_icon_url(), getActivity(),
				new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						level_icon.setImageBitmap(UiUtils.getRoundedCornerBitmap(bitmap,130));
					}
				}, null, null, "获取勋章图片");

		NetUtils.asynBitMapFromUri(userinfo.getBg_picture_url(), getActivity(),
				new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						background_img.setImageBitmap(bitmap);
					}
				}, null, null, "获取背景大图");
	}

	/**
	 * Everything the dialog needs goes into the arguments bundle, and onCreateDialog reads it back
	 * from there. The hash string is stored under "hashCode", but the fragment never reads it
	 * back.
	 */
	public static HeadImageDialogFragment newInstance(int viewId,
			String hashCode, UsersInfo userinfo) {
		HeadImageDialogFragment frag = new HeadImageDialogFragment();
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
		view.findViewById(R.id.background).setBackgroundDrawable(
				new BitmapDrawable());
		name = (TextView) view.findViewById(R.id.name);
		location = (TextView) view.findViewById(R.id.location);
		head_image = (ImageView) view.findViewById(R.id.headImage);
		level_icon = (ImageView) view.findViewById(R.id.level_icon);
		background_img = (ImageView) view.findViewById(R.id.myBackGround);


		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the fragment through the activity's fragment manager takes its dialog
				// down with it.
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(HeadImageDialogFragment.this).commit();
			}
		});

		// Must stay after the findViewById calls above, because setUsersInfo writes into the
		// fields they assign.
		setUsersInfo((UsersInfo) getArguments().getSerializable("userinfo"));

		// Cancelable, so the back key or an outside touch also closes it, without going through
		// the close button's remove transaction.
		Dialog dialog = new Dialog(getActivity(), R.style.ContentOverlay);
		dialog.setCancelable(true);
		dialog.setContentView(view);

		return dialog;
	}
}
