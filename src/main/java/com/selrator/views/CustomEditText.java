/*
 * Shows an EditText whose typeface can be chosen with a "font" attribute in the app's XML
 * namespace, resolved through TgamFont. Only the two constructors that take XML attributes read
 * it, so a view built with the context alone keeps the default typeface.
 */
package com.selrator.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context, attrs);
    }

    public void setFont(Context context, AttributeSet attrs) {
        // The attribute holds a font ordinal as text; it is skipped when absent and in the layout
        // editor.
        String fontOrdinal = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "font");
        if (fontOrdinal != null && !this.isInEditMode()) {
            TgamFont font = TgamFont.getFontByOrdinal(fontOrdinal);
            setFont(context, font);
        }
    }

    public void setFont(Context context, TgamFont font) {
        Typeface typeface = TgamFont.getTypeface(context, font);
        // A null typeface leaves the current typeface unchanged.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

}
