// Stand-in for the Brightcove player SDK (not the real SDK): a player event and its properties.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
	public Map<String, Object> properties;
	/** Whoever asked for an answer to this event; EventEmitter.respond hands the event to it. */
	final EventListener responder;

	Event(Map<String, Object> properties, EventListener responder) {
		this.properties = new HashMap<>(properties);
		this.responder = responder;
	}

	/** The property as an int, 0 when it is missing. */
	public int getIntegerProperty(String key) {
		Object value = properties.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
