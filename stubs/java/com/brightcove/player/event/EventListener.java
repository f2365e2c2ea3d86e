// Stand-in for the Brightcove player SDK (not the real SDK): a handler of one kind of player event.
package com.brightcove.player.event;

public interface EventListener {

	void processEvent(Event event);
}
