/*
 * Holds a received text message with its sender and send time.
 */
package com.zego;

import android.text.format.Time;

public class TextMsg {
	public RoomUser SendUser = new RoomUser();
	public Time SendTime = new Time();
	public String Msg;  //存储文本信息
}
