// Stand-in for the Brightcove player SDK (not the real SDK): a point in a video where an ad break
// is to happen. Only pre-roll (BEFORE) points are known.
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {

	public enum PositionType {
		BEFORE
	}

	private final PositionType positionType;

	public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
		this.positionType = positionType;
	}

	public PositionType getPositionType() {
		return positionType;
	}
}
