/*
 * Declares the events AVRoom hands to the app: the outcome of getting in and of sending text,
 * member changes, disconnection and kick-out, talking notices for the user and for others, and two
 * audio hooks.
 */
package com.zego;

/**
 * Implemented by the app and handed to AVRoom.SetCallback; AVRoom forwards the engine's events here.
 */
public interface AVRoomCallback {
	void OnGetInResult(int nResult, int nRoomKey);
	void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq);
	void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers);
	void OnRoomUserUpdateAll(RoomUser[] arrUsers);
	void OnReceiveBroadcastTextMsg(TextMsg textMsg);
	void OnDisconnected(int nErrorCode);
	void OnSelfBeginTalking();
	void OnSelfKeepTalking();
	void OnSelfEndTalking();
	void OnOthersBeginTalking(RoomUser roomUser);
	void OnOthersKeepTalking(RoomUser roomUser);
	void OnOthersEndTalking(RoomUser roomUser);
	void OnKickOut(int nReason, String strMsg);
	/**
	 * Unlike the other events, this one returns a value, and AVRoom passes it back. With no
	 * callback set, AVRoom's OnAuxCallback returns null.
	 */
	AuxData OnAuxCallback(int nLenData);
	void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth);
}
