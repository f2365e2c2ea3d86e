/*
 * Lists the three widget kinds; each ties a provider class to the number of row layouts its list
 * reports, and getType maps a stored ordinal back.
 */
package com.selrator.widget;

public enum WidgetType {
    SLIM(SlimWidgetProvider.class, 3), WIDE(WideWidgetProvider.class, 2), SHORT(ShortWidgetProvider.class, 0);

    public Class clazz;
    public int countListViewTypes;

    WidgetType(final Class clazz, final int countListViewTypes) {
        this.clazz = clazz;
        this.countListViewTypes = countListViewTypes;
    }

    public static WidgetType getType(final int ordinal) {
        return values()[ordinal];
    }
}
