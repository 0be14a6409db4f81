/*
 * Starts camera, picker and crop activities for images and decodes a content Uri into a Bitmap.
 * Capture reports under request code 9998; picking and cropping report under 9999. The picker and
 * crop paths share their crop settings through putCropExtras.
 */
package com.sollefen.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

// 拍照（结果 9998，再裁剪）、选图并裁剪（结果 9999，图片写到 uri）
public class FileUtils {
	/**
	 * The photo is written to out, and only request code 9998 comes back; cropping it needs a
	 * separate cropImage call.
	 */
	public static void getImageFromFile(Activity a, Uri out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		a.startActivityForResult(intent, 9998);
	}

	public static void getImageFromFile(Activity a, int aspectX, int aspectY, int outputX, int outputY, Uri out) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, aspectX, aspectY, outputX, outputY, out);
		a.startActivityForResult(intent, 9999);
	}

	public static void cropImage(Activity a, int aspectX, int aspectY, int outputX, int outputY, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The same uri is both source and output, so the cropped JPEG replaces the input image.
		putCropExtras(intent, aspectX, aspectY, outputX, outputY, uri);
		a.startActivityForResult(intent, 9999);
	}

	public static Bitmap decodeUriAsBitmap(Context c, Uri uri) {
		// try-with-resources closes the stream; any exception is logged and turned into a null
		// return.
		try (InputStream in = c.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtils.log("decodeUriAsBitmap " + e);
			return null;
		}
	}

	// -1 表示不限制
	private static void putCropExtras(Intent intent, int aspectX, int aspectY, int outputX, int outputY, Uri out) {
		intent.putExtra("crop", "true");
		// A value of 0 or less leaves that extra out, so the crop activity leaves that dimension
		// unconstrained.
		if (aspectX > 0) {
			intent.putExtra("aspectX", aspectX);
		}
		if (aspectY > 0) {
			intent.putExtra("aspectY", aspectY);
		}
		if (outputX > 0) {
			intent.putExtra("outputX", outputX);
		}
		if (outputY > 0) {
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		// With return-data false, no bitmap travels in the result Intent; the image arrives only
		// through EXTRA_OUTPUT, as JPEG.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
}
