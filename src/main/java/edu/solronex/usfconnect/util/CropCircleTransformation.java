package edu.solronex.usfconnect.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to the circle centred in it.
 */
public class CropCircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Offsets of the centred square: a 300x200 source gives size 200, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		// ARGB_8888 so the corners outside the circle stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the source so the centred square starts at the new bitmap's origin; without it
		// the top-left square would be drawn.
		matrix.setTranslate(-x, -y);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);

		// Picasso requires the source to be recycled when a new bitmap is returned.
		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		// Picasso caches results by this key, which is fixed because the output depends only on
		// the source.
		return "CropCircleTransformation()";
	}
}
