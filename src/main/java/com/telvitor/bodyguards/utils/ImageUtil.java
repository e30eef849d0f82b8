/*
 * Builds a greyscale copy of a bitmap as a drawable; the source bitmap is only read.
 */
package com.telvitor.bodyguards.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	/** A grey copy of the bitmap, as shown on disabled buttons. */
	public static Drawable toGray(Context context, Bitmap bitmap) {
		// A new ARGB_8888 bitmap of the same size receives the drawing, so transparency is kept.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps each pixel to a grey of its weighted brightness and leaves alpha as it
		// is.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return new BitmapDrawable(context.getResources(), gray);
	}
}
