/*
 * Room lifecycle callbacks carrying status codes.
 */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Play Games' RoomUpdateListener.
 */
public interface RoomUpdateListener {
	void onRoomCreated(int statusCode, Room room);
	void onJoinedRoom(int statusCode, Room room);
	void onLeftRoom(int statusCode, String roomId);
	void onRoomConnected(int statusCode, Room room);
}
