/*
 * Supplies WidgetType.WIDE to the shared WidgetProvider logic through getWidgetType.
 */
package com.selrator.widget;

public class WideWidgetProvider extends WidgetProvider {

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.WIDE;
	}
	
}
