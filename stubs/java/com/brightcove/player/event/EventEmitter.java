// Stand-in for the Brightcove player SDK (not the real SDK): delivers player events by name, at
// once and in the order the listeners were added.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
	private final Map<String, List<EventListener>> listeners = new HashMap<>();
	private boolean enabled = true;

	public void on(String type, EventListener listener) {
		List<EventListener> forType = listeners.get(type);
		if (forType == null) {
			forType = new ArrayList<>();
			listeners.put(type, forType);
		}
		forType.add(listener);
	}

	public void emit(String type, Map<String, Object> properties) {
		request(type, properties, null);
	}

	/** Emits an event whose listeners may answer it with respond(event); the answer goes to responder. */
	public void request(String type, Map<String, Object> properties, EventListener responder) {
		List<EventListener> forType = listeners.get(type);
		if (!enabled || forType == null) {
			return;
		}
		Event event = new Event(properties, responder);
		for (EventListener listener : new ArrayList<>(forType)) {
			listener.processEvent(event);
		}
	}

	public void respond(Event event) {
		if (enabled && event.responder != null) {
			event.responder.processEvent(event);
		}
	}

	/** Stops all further delivery. */
	public void disable() {
		enabled = false;
	}
}
