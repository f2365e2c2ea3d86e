package com.selrator.views.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies one typeface, color and pixel size over a span. Styles of the old typeface that the new
 * typeface lacks are faked on the paint.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;
	private final int color;
	private final int size;

	/**
	 * Initializes the span.
	 * 
	 * @param typeface The font for the span.
	 */
	public CustomTypefaceSpan(Typeface typeface, int color, int size) {
		super("");
		this.typeface = typeface;
		this.color = color;
		this.size = size;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Drawing and measuring get the same paint changes, so measured widths match the drawn
		// text.
		applyCustomTypeFace(ds, typeface, color, size);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint, typeface, color, size);
	}

	/**
	 * Apply the custom font specified by the typeface.
	 * 
	 * @param paint The paint used for the text.
	 * @param typeface The font for the text.
	 */
	private static void applyCustomTypeFace(Paint paint, Typeface typeface, int color, int size) {
		// A paint with no typeface counts as normal style, so nothing is faked.
		int oldStyle;
		Typeface old = paint.getTypeface();
		if (old == null) {
			oldStyle = 0;
		} else {
			oldStyle = old.getStyle();
		}

		// Example: an old BOLD_ITALIC style over a plain typeface gives BOLD|ITALIC here, so the
		// paint gets fake bold plus a -0.25 skew.
		int fake = oldStyle & ~typeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(typeface);
		paint.setColor(color);
		paint.setTextSize(size);
	}
}
