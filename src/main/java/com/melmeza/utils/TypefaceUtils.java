package com.melmeza.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.melmeza.R;

public class TypefaceUtils {

    /**
     * Utility to create a typeface from the attributes that will be used to customize a particular item.
     *
     * @param context  Activity context
     * @param attrs    Custom Attribute Set
     * @return Typeface created from the attributes.
     */
    public static Typeface getCustomTypeface(Context context, AttributeSet attrs) {
        // Returns null, with an error logged, when attrs is null or does not set customFont.
        Typeface tf = null;
        String customFont = null;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextViewFont);
            customFont = a.getString(R.styleable.CustomTextViewFont_customFont);
            a.recycle();
        }

        if (customFont != null) {
            // The path is font_in_assets_directory followed directly by the font name, so that
            // prefix must end with its own separator.
            tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_in_assets_directory) + customFont);
        } else {
            Log.e(TypefaceUtils.class.getSimpleName(), "Could not get typeface.");
        }

        return tf;
    }

    /**
     * Utility to create a typeface contained in the fonts directory of the assets based in its appended name.
     *
     * @param context       Activity context
     * @param typefaceName  Appended name of the typeface
     * @return Typeface created from the specified file in the fonts directory of the assets.
     */
    public static Typeface getCustomTypeface(Context context, String typefaceName) {
        // A missing asset file makes createFromAsset throw rather than return null.
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_in_assets_directory) + typefaceName);
    }

    /**
     * Convert a String of Text to an equivalent Bitmap.
     *
     * @param textToDraw    String value used to populate the bitmap
     * @param textSize      Size of the text
     * @param textColor     Color of the text
     * @param font          Typeface that will be used on the String.
     * @return A Bitmap with the text drawn on it.
     */
    public static Bitmap getStringAsBitmap(String textToDraw, float textSize, int textColor, Typeface font) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // The baseline sits one ascent below the top, rounded to whole pixels. An ascent of -18.6
        // gives 19.
        float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is negative
        // An empty string measures 0 wide, and createBitmap rejects a zero width, so it gets 1.
        int width = Math.max(1, (int) (paint.measureText(textToDraw) + 0.5f)); // round
        // Example: a baseline of 19 plus a descent of 4.9 plus 0.5 truncates to a height of 24.
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(textToDraw, 0, baseline, paint);

        return image;
    }
}
