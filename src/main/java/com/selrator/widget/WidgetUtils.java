/*
 * Declares an empty utility class that has no members.
 */
package com.selrator.widget;

public class WidgetUtils {
}
