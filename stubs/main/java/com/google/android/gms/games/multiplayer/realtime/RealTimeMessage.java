package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Play Games' RealTimeMessage: a message from another participant.
 */
public interface RealTimeMessage {
	byte[] getMessageData();
}
