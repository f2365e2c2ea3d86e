/*
 * Shows a TextView with the same "font" attribute as CustomEditText, plus an optional "resizable"
 * attribute that scales the text by a user text-size preference. init first records the XML text
 * size as defaultTextSize, then reads resizable, applies the font and scales. resetTextSize always
 * scales from defaultTextSize, so calling it again does not compound the change.
 */
package com.selrator.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.selrator.utils.PreferencesManager;

public class CustomTextView extends TextView {

    private boolean resizeable = false;
    
    /**
     * Base size in pixels, recorded before any scaling. The context-only constructor skips init,
     * so it stays 0 there.
     */
    float defaultTextSize = 0;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setFont(Context context, AttributeSet attrs) {
        String fontOrdinal = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "font");
        if (fontOrdinal != null && !this.isInEditMode()) {
            TgamFont font = TgamFont.getFontByOrdinal(fontOrdinal);
            setFont(context, font);
        }
    }

    public void setFont(Context context, TgamFont font) {
        Typeface typeface = TgamFont.getTypeface(context, font);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public void setResizeable(boolean resizeable) {
        this.resizeable = resizeable;
        resetTextSize();
    }
    
    public void resetTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * getTextSizeMultiplier());
    }
    
    private void init(Context context, AttributeSet attrs) {
        // This must come before resetTextSize, which changes what getTextSize returns.
        defaultTextSize = getTextSize();
        resizeable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "resizable", false);
        setFont(context, attrs);
        resetTextSize();
    }

    private float getTextSizeMultiplier() {
        // The factor is 0.75 + (p/50)^2.5/4 for preference p. At p=50 it gives 1.0, at p=0 it
        // gives 0.75, and at p=100 it gives 0.75+5.657/4≈2.16. The layout editor uses 50, so the
        // factor there is 1.0.
        return !resizeable ? 1.0f : (float) (0.75 + Math.pow((isInEditMode() ? 50.0f : PreferencesManager.getTextSize()) / 50.0f, 2.5) / 4);
    }

}
