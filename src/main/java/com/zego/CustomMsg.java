/*
 * Holds a raw byte message with its sender and send time.
 */
package com.zego;

import android.text.format.Time;

public class CustomMsg {
	public RoomUser SendUser = new RoomUser();
	public Time SendTime;
	public byte[] Msg; 
}
