/*
 * Runs two users through a voice room and prints the results instead of asserting them. Printer
 * formats each callback event as one line prefixed with the user's name, and run drives two AVRoom
 * objects in turn. Each AVRoom gets its callback before Init, and Init before GetInRoom, which
 * returns false without it. AVRoomTest reuses names, user and Printer, and overrides say to
 * collect the lines.
 */
package com.zego;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app: two users get into one room, list its members, send a text each way, pause and
 * resume audio, and leave. Run it with `mvn -q test -Dtest=VoiceRoomExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomExample {
	/**
	 * Builds "[id/name, ...]". The separator is added only once sb holds more than the opening
	 * bracket, so two users give "[a/A, b/B]" and an empty array gives "[]".
	 */
	static String names(RoomUser[] users) {
		StringBuilder sb = new StringBuilder("[");
		for (RoomUser u : users)
			sb.append(sb.length() > 1 ? ", " : "").append(u.strID).append('/').append(u.strName);
		return sb.append(']').toString();
	}

	/** Prints every event that reaches one user. */
	static class Printer implements AVRoomCallback {
		final String who;
		Printer(String who) { this.who = who; }
		/**
		 * The single output point for every event, which a subclass can replace.
		 */
		void say(String s) { System.out.println(who + ": " + s); }
		public void OnGetInResult(int nResult, int nRoomKey) { say("got in, result " + nResult + ", room " + nRoomKey); }
		public void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq) { say("sent \"" + strMsg + "\", result " + nResult + ", seq " + nMsgSeq); }
		public void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers) { say("members: new " + names(arrNewUsers) + ", left " + names(arrLeftUsers)); }
		public void OnRoomUserUpdateAll(RoomUser[] arrUsers) { say("all members " + names(arrUsers)); }
		/**
		 * The pattern prints the send time down to the second.
		 */
		public void OnReceiveBroadcastTextMsg(TextMsg m) { say("text from " + m.SendUser.strName + " at " + m.SendTime.format("%Y-%m-%d %H:%M:%S") + ": " + m.Msg); }
		public void OnDisconnected(int nErrorCode) { say("disconnected " + nErrorCode); }
		public void OnSelfBeginTalking() { say("I begin talking"); }
		public void OnSelfKeepTalking() { say("I keep talking"); }
		public void OnSelfEndTalking() { say("I end talking"); }
		public void OnOthersBeginTalking(RoomUser u) { say(u.strName + " begins talking"); }
		public void OnOthersKeepTalking(RoomUser u) { say(u.strName + " keeps talking"); }
		public void OnOthersEndTalking(RoomUser u) { say(u.strName + " ends talking"); }
		public void OnKickOut(int nReason, String strMsg) { say("kicked out " + nReason + ": " + strMsg); }
		/**
		 * Returns no aux data.
		 */
		public AuxData OnAuxCallback(int nLenData) { return null; }
		public void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth) { say("recorded " + bufLength + " bytes"); }
	}

	static RoomUser user(String id, String name) {
		RoomUser u = new RoomUser();
		u.strID = id;
		u.strName = name;
		return u;
	}

	@Test
	public void run() {
		Context app = RuntimeEnvironment.getApplication();
		AVRoom alice = new AVRoom(), bob = new AVRoom();
		alice.SetCallback(new Printer("alice"));
		bob.SetCallback(new Printer("bob"));
		// Both users pass the same Init arguments. AVRoomTest expects 0 on success.
		System.out.println("init: " + alice.Init(1001, new byte[] {1, 2}, app) + ", " + bob.Init(1001, new byte[] {1, 2}, app));
		System.out.println("alice gets in: " + alice.GetInRoom(8800, user("a1", "Alice")));
		System.out.println("bob gets in: " + bob.GetInRoom(8800, user("b2", "Bob")));
		// Bob is in by now, so Alice's list holds both of them.
		System.out.println("room " + alice.GetRoomKey() + " users " + names(alice.GetRoomUsers()));
		alice.SendBroadcastTextMsg("hello Bob");
		bob.SendBroadcastTextMsg("hi Alice");
		alice.PauseAudio();
		System.out.println("alice audio paused: state " + alice.GetAudioState());
		alice.ResumeAudio();
		System.out.println("alice audio resumed: state " + alice.GetAudioState());
		// Bob leaves first, so Alice still receives his left update.
		bob.LeaveRoom();
		alice.LeaveRoom();
		System.out.println("both left: keys " + alice.GetRoomKey() + ", " + bob.GetRoomKey());
	}
}
