package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;

/**
 * Decodes the app's drawables. Drawables that are not bitmaps (XML shapes, lists) are drawn into a
 * bitmap, so the view always ends with a BitmapDrawable. No fade-in: these are icons and states.
 */
public class InAppBitmapWorkerImpl extends ImageWorker implements InAppBitmapWorker {

	/** Side of the bitmap drawn for a drawable that has no size of its own. */
	private static final int DEFAULT_SIZE = 64;

	public InAppBitmapWorkerImpl(Context context, ExecutorService executor) {
		super(context, executor, false);
		setImageFadeIn(false);
	}

	@Override
	public void loadImage(int resourceId, ImageView imageView) {
		loadImage(Integer.valueOf(resourceId), imageView, null, null);
	}

	@Override
	public void loadImage(int resourceId, ImageView imageView, Runnable onLoaded) {
		loadImage(Integer.valueOf(resourceId), imageView, null, onLoaded);
	}

	@Override
	protected String getCacheKeyFromData(Object data) {
		return "drawable_" + data;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		int resourceId = (Integer) data;
		Bitmap bitmap = BitmapFactory.decodeResource(mResources, resourceId);
		if (bitmap == null) {
			bitmap = drawToBitmap(mResources.getDrawable(resourceId, mContext.getTheme()));
		}
		return bitmap;
	}

	private Bitmap drawToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
