package com.zego;

/**
 * A member of a room: its user id and display name.
 */
public class RoomUser {
	public String strID;
	public String strName;
}
