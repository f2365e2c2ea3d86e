/*
 * Names font files as constants, each mapping to an .otf asset under fonts/. getTypeface loads a
 * constant's typeface through Typefaces on first use and keeps it in a static map shared by all
 * callers, returning the stored one later; getFontByOrdinal turns a decimal string into a constant
 * by its position in the declaration.
 */
package com.selrator.views;

import android.content.Context;
import android.graphics.Typeface;

import com.selrator.utils.Typefaces;

import java.util.HashMap;

public enum TgamFont
{
    // the order matters, fonts are looked up by ordinal
    GM_TEXT_BOLD("gm_text/gmtext_bold"),
    GM_TEXT_BOLD_ITALIC("gm_text/gmtext_bolditalic"),
    GM_TEXT_ITALIC("gm_text/gmtext_italic"),
    GM_TEXT_REGULAR("gm_text/gmtext_regular"),
    PRATT("pratt/pratt"),
    PRATT_ITALIC("pratt/pratt-italic"),
    PRATT_BLACK("pratt/pratt_black"),
    PRATT_BOLD("pratt/pratt_bold"),
    PRATT_BOLD_ITALIC("pratt/prattfine_bolditalic"),
    PRATT_DUPLEX("pratt/pratt_duplex"),
    PRATT_HEAVY("pratt/pratt_heavy"),
    PRATT_HEAVY_ITALIC("pratt/pratt_heavyitalic"),
    PRATT_HEAVY_ITALIC_TF("pratt/pratt_heavyitalictf"),
    PRATT_HEAVY_TF("pratt/pratt_heavytf"),
    PRATT_LIGHT("pratt/pratt_light"),
    PRATT_LIGHT_ITALIC("pratt/pratt_lightitalic"),
    PRATT_MICRO("pratt/pratt_micro"),
    PRATT_SWASH("pratt/pratt_swash"),
    PRATT_FINE("pratt/prattfine"),
    PRATT_FINE_BOLD("pratt/prattfine_bold"),
    PRATT_FINE_BOLD_ITALIC("pratt/prattfine_bolditalic");

    private String fontFile;

    /**
     * "4" gives PRATT; a non-numeric string throws NumberFormatException and an out-of-range
     * number throws ArrayIndexOutOfBoundsException.
     */
    public static TgamFont getFontByOrdinal(String ordinalStr)
    {
        return TgamFont.values()[Integer.valueOf(ordinalStr)];
    }

    TgamFont(String fontFile)
    {
        this.fontFile = fontFile;
    }

    public String getFilePath()
    {
        // PRATT gives "fonts/pratt/pratt.otf".
        return "fonts/" + fontFile + ".otf";
    }

    // cache of loaded typefaces so they are not recreated every time
    static HashMap<TgamFont, Typeface> tgamFontTypefaceHashMap = new HashMap<TgamFont, Typeface>();

    /**
     * If Typefaces.get returns null, null is stored, the next lookup misses again and the load is
     * repeated.
     */
    public static Typeface getTypeface(Context context, TgamFont tgamTypeface)
    {
        Typeface typeface = tgamFontTypefaceHashMap.get(tgamTypeface);
        if (typeface == null)
        {
            String filePath = tgamTypeface.getFilePath();
            typeface = Typefaces.get(context, filePath);
            // add it to the hashmap
            tgamFontTypefaceHashMap.put(tgamTypeface, typeface);
        }
        return typeface;
    }
}
