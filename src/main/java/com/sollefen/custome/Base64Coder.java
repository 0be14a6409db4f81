/*
 * Converts between Bitmaps and Base64 text with the Android Base64 and BitmapFactory classes,
 * encoding images as PNG on the way out.
 */
package com.sollefen.custome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Coder {

	/**
	 * Bitmap to Base64String
	 */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 is ignored; a null bitmap skips all
                // this and returns null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect, so toByteArray after close still
                // returns the bytes.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if (baos != null)
                {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
	
    /**
     * Base64String to Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Returns null when the decoded bytes are not an image BitmapFactory can read.
        byte[] bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }
}
