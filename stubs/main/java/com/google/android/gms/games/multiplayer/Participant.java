/*
 * Serializable class; in Play Games, an interface.
 */
package com.google.android.gms.games.multiplayer;

import java.io.Serializable;

/**
 * Stand-in for Play Games' room participant.
 */
public class Participant implements Serializable {
	private final String participantId;
	private final String displayName;

	public Participant(String participantId, String displayName){
		this.participantId = participantId;
		this.displayName = displayName;
	}
	public String getParticipantId(){
		return participantId;
	}
	public String getDisplayName(){
		return displayName;
	}
}
