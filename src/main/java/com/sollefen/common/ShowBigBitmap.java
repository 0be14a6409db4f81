/*
 * Opens a full-screen black dialog holding a fit-centred ImageView that closes when tapped. The
 * image comes either from a given Bitmap or from a URL loaded through NetUtils.
 */
package com.sollefen.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.galhttprequest.GalHttpRequest;

// 全屏查看大图，点击关闭
public class ShowBigBitmap {
	public static void showImg(Context c, Bitmap b) {
		show(c).setImageBitmap(b);
	}

	public static void showImgUrl(Context c, String url) {
		// The dialog opens at once, still empty; the image is filled in when the load finishes.
		final ImageView imageView = show(c);
		// NetUtils calls back only with a non-null bitmap, so a failed load leaves the dialog
		// black until it is tapped.
		NetUtils.asynBitMapFromUri(url, c, new GalHttpRequest.GalHttpLoadImageCallBack() {
			public void imageLoaded(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, null, null, "查看大图");
	}

	private static ImageView show(Context c) {
		// The fullscreen no-title theme lets the ImageView cover the whole screen, with black
		// borders around the fitted image.
		final Dialog dialog = new Dialog(c, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(c);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		dialog.show();
		return imageView;
	}
}
