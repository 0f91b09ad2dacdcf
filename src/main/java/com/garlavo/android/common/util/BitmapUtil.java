/*
 * Moves bitmaps between views and callers. extractBitmap returns a copy of the bitmap an ImageView
 * shows or a view holds as its background. setBitmap takes a bitmap passed as a Parcelable and
 * puts it back onto a view in the same way.
 */
package com.garlavo.android.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtil {

	/**
	 * Returns null for a null view, a drawable that is not a BitmapDrawable, a missing bitmap, or
	 * a copy that runs out of memory.
	 */
	public static Bitmap extractBitmap(View view) {
		if (view == null) {
			return null;
		}

		Drawable drawable;

		if (view instanceof ImageView) {
			drawable = ((ImageView) view).getDrawable();
		} else {
			drawable = view.getBackground();
		}

		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			if (bitmap != null) {
				try {
					Bitmap copy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
					// Should a copy ever be the source itself, null is returned, so the caller never
					// holds the view's own bitmap.
					if (copy != bitmap) {
						bitmap = copy;
					} else {
						bitmap = null;
					}
				} catch (OutOfMemoryError oom) {
					bitmap = null;
				}
			}
			return bitmap;
		}

		return null;
	}
	
	/**
	 * Returns false and changes nothing when the object is not a Bitmap or has been recycled. A
	 * null view throws NullPointerException on the background branch.
	 */
	public static boolean setBitmap(View view,Parcelable bitmapObject) {
		if(bitmapObject instanceof Bitmap == false) {
			return false;
		}
		
		Bitmap bitmap = (Bitmap)bitmapObject;
		if(bitmap.isRecycled() == true) {
			return false;
		}
		
		if(view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		
		return true;
	}

}
