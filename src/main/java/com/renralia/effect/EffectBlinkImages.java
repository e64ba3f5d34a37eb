package com.renralia.effect;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;

/**
 * The skip mark that ViewGame blinks in the middle of the screen while fast-forward is on.
 */
public class EffectBlinkImages {

	public static Bitmap img_skip;

	/** Loads the mark once; after relGame the loaded bitmap is kept. */
	public static void setSkipIcon() {
		if (img_skip == null) {
			img_skip = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity("skip"));
		}
	}
}
