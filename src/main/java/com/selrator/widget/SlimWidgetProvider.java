/*
 * Supplies WidgetType.SLIM to the shared WidgetProvider logic through getWidgetType.
 */
package com.selrator.widget;

public class SlimWidgetProvider extends WidgetProvider {

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.SLIM;
	}
	
}
