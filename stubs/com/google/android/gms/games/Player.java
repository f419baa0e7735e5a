// Stand-in for play-services-games' Player (not served): a player id and display name.
package com.google.android.gms.games;

public class Player {
	private final String playerId;
	private final String displayName;

	Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId() { return playerId; }
	public String getDisplayName() { return displayName; }
}
