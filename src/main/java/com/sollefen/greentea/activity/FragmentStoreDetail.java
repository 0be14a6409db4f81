/*
 * Shows a store's introduction: title, description, address, phone, a banner image and an icon
 * image. Every value comes from the detail held by the host ActivityStoreDetails. setValue copies
 * the fields and starts two async image loads. It runs from init() on each onCreateView when the
 * detail is already loaded, and from refresh on GET_STORE_DETAIL, so the fields fill whichever
 * comes first.
 */
package com.sollefen.greentea.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollefen.common.NetUtils;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

public class FragmentStoreDetail extends Fragment implements ActivityFrame {
	View root;
	ImageView name;
	TextView address;// 地址
	TextView phone;// 电话
	TextView title;// 介绍标题
	TextView content;// 描述
	ActivityStoreDetails parent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		init();
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_store_details_tab_detial, null);
		// The host must be ActivityStoreDetails; its getStoreDetail() is the only data source
		// here.
		parent = (ActivityStoreDetails) getActivity();
		name = (ImageView) root.findViewById(R.id.name);
		address = (TextView) root.findViewById(R.id.address);
		phone = (TextView) root.findViewById(R.id.phone);
		title = (TextView) root.findViewById(R.id.title);
		content = (TextView) root.findViewById(R.id.content);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Object... obj) {
		// Runs each time the tab is shown. The detail may not be loaded yet; then the 112 message
		// fills the fields later.
		if (parent.getStoreDetail() != null) {
			setValue();
		}
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_STORE_DETAIL:
			setValue();
			break;
		default:
			break;
		}
	}

	/**
	 * Precondition: parent.getStoreDetail() is non-null; init checks this, while refresh relies on
	 * a GET_STORE_DETAIL message coming only after the detail is set.
	 */
	private void setValue() {
		title.setText(parent.getStoreDetail().getIntro_title());
		content.setText(parent.getStoreDetail().getDescription());
		address.setText(parent.getStoreDetail().getAddress());
		phone.setText(parent.getStoreDetail().getMobile_phone());
		NetUtils.asynBitMapFromUri(parent.getStoreDetail()
				.getIntro_picture_url(), getActivity(),
				new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						// The banner becomes the background of the R.id.info view rather than an
						// ImageView's content, so it is stretched to that view's bounds.
						root.findViewById(R.id.info).setBackgroundDrawable(
								new BitmapDrawable(bitmap));
					}
				}, null, null, "获取商铺大图");
		NetUtils.asynBitMapFromUri(
				parent.getStoreDetail().getIcon_url(),
				getActivity(), new GalHttpRequest.GalHttpLoadImageCallBack() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						name.setImageBitmap(bitmap);
					}
				}, null, null, "获取商铺名称图片");
	}

}
