/*
 * Draws bitmaps with rounded corners, optionally scaled and centre-cropped to a target size. Also
 * builds two unshown confirmation dialogs: one opens the wireless settings and one places a phone
 * call.
 */
package com.sollefen.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.Settings;

public class UiUtils {
	// 圆角图片（新的 Bitmap，原图不变）
	public static Bitmap getRoundedCornerBitmap(Bitmap src, float roundPx) {
		return getRoundedCornerBitmap(src, roundPx, 0, 0);
	}

	// 先缩放裁剪成 width×height（居中填满）再圆角；尺寸为 0 时用原图大小
	public static Bitmap getRoundedCornerBitmap(Bitmap src, float roundPx, int width, int height) {
		if (src == null) {
			return null;
		}
		// If either size is 0 or less, the source size is used, so the two-argument overload
		// yields a same-size rounded copy.
		if (width <= 0 || height <= 0) {
			width = src.getWidth();
			height = src.getHeight();
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The rounded rectangle is drawn first as a mask; drawing the bitmap before it would leave
		// square corners.
		canvas.drawRoundRect(new RectF(0, 0, width, height), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the arc
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The larger ratio fills the target and overflows on one axis. Example: a 200×100 source
		// into 100×100 gives scale 1, drawn from x = -50 to 150, cutting 50 px from each side.
		float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
		float w = src.getWidth() * scale, h = src.getHeight() * scale;
		canvas.drawBitmap(src, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
		return output;
	}

	/**
	 * The dialog is created but not shown; the caller must call show().
	 */
	public static Dialog AlertNetError(final Context ctx) {
		return new AlertDialog.Builder(ctx).setTitle("网络错误").setMessage("网络连接失败，请检查网络设置")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).create();
	}

	public static Dialog AlertWarmingPhone(final Context ctx, final String phone) {
		return new AlertDialog.Builder(ctx).setTitle("提示").setMessage("确定拨打 " + phone + " 吗？")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials straight away without the dialer screen and needs the
						// CALL_PHONE permission.
						ctx.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton("取消", null).create();
	}
}
