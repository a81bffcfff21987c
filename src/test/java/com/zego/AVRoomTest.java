/*
 * Drives AVRoom under Robolectric as an app would and checks two things. The first is the events
 * that reach the callback, which Recorder turns into strings in the shared events list. The second
 * is the calls AVRoom makes downward, read back from the zegolog files under a temporary folder;
 * each logged line is a call name followed by its arguments. Phone, headset and Bluetooth changes
 * are sent as broadcasts, and the main looper is idled so that registered receivers run before the
 * assertions. AVRoom objects joined to one key see each other, which is how member updates and
 * kick-outs are observed.
 */
package com.zego;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs through AVRoom as an app calls it, against the native stand-in. What AVRoom hands down
 * is read from the engine's log; each test uses a room key of its own and leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class AVRoomTest {
	/**
	 * A fresh folder for each test, so every user's engine log starts empty.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by all Recorders in one test, so their events interleave in arrival order.
	 */
	final List<String> events = new ArrayList<>();

	class Recorder extends VoiceRoomExample.Printer {
		Recorder(String who) { super(who); }
		/**
		 * Records instead of printing, prefixed with the user name so that one list can hold
		 * several users.
		 */
		@Override void say(String s) { events.add(who + ": " + s); }
	}

	/** An inited AVRoom whose engine log is under tmp/who. */
	AVRoom open(String who) {
		AVRoom room = new AVRoom();
		room.SetCallback(new Recorder(who));
		// Set before Init, so that Init's own call is logged under tmp/who as well.
		room.SetLogLevel(app, AVRoom.AVROOM_LOG_LEVEL_GENERIC, new File(tmp.getRoot(), who).getPath());
		assertEquals(0, room.Init(1, null, app));
		return room;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** The engine's log lines of one call, with the call's name left off. */
	List<String> calls(String who, String name) throws IOException {
		List<String> out = new ArrayList<>();
		// A line matches when it is the call name alone or the name followed by a space, so a
		// longer call name that starts with the same letters does not match. For example,
		// "GetInRoomN 102 a A 2" yields "102 a A 2".
		for (String line : read(new File(tmp.getRoot(), who + "/" + app.getPackageName() + "/zegolog1.txt")).split("\n"))
			if (line.startsWith(name + " ") || line.equals(name))
				out.add(line.substring(name.length()).trim());
		return out;
	}

	static RoomUser user(String id, String name) {
		return VoiceRoomExample.user(id, name);
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling delivers the broadcast to the registered receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void phone(String state) {
		send(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	int receivers(String action) {
		// Counts the receivers currently registered with the application for this action, which
		// shows what AVRoom has registered at that moment.
		return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
	}

	@Test
	public void initNeedsContextLeavesAnOpenRoomAndReturnsTheEngineResult() throws IOException {
		// Without a context, Init returns 1.
		assertEquals(1, new AVRoom().Init(1, null, null));
		AVRoom a = open("a"), b = open("b");
		a.GetInRoom(101, user("a", "A"));
		b.GetInRoom(101, user("b", "B"));
		// Initing a again while it is in a room takes it out: its key drops to 0 and b sees a
		// leave.
		assertEquals(0, a.Init(2, null, app));
		assertEquals(0, a.GetRoomKey());
		assertTrue(events.contains("b: members: new [], left [a/A]"));
		assertEquals(Arrays.asList("1", "2"), calls("a", "InitN"));
		b.LeaveRoom();
	}

	@Test
	public void configLevelIsSetBeforeInitAndOverridesLaterLevels() throws IOException {
		// The config file lives on external storage, so the test marks it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File config = new File(Environment.getExternalStorageDirectory(), "avroom/config.txt");
		config.getParentFile().mkdirs();
		// The comment line and the leading space do not stop LOGLEVEL=4 from taking effect.
		Files.write(config.toPath(), "# levels\n LOGLEVEL=4\n".getBytes());
		AVRoom room = new AVRoom();
		room.Init(7, null, app);
		File log = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/zegolog1.txt");
		// Without a SetLogLevel call, Init logs to the external storage root with the config's
		// level, and that line comes before InitN.
		assertEquals("SetLogLevelN 4 " + log + "\nInitN 7\n", read(log));
		room.SetLogLevel(app, AVRoom.AVROOM_LOG_LEVEL_GRIEVOUS, tmp.getRoot().getPath());
		// The later GRIEVOUS request is still logged as level 4, so the config level wins. The
		// name is empty because this log sits directly under tmp's root.
		assertEquals(Arrays.asList("4 " + tmp.getRoot() + "/" + app.getPackageName() + "/zegolog1.txt"), calls("", "SetLogLevelN"));
	}

	/**
	 * Grows a log to 3 << 20 = 3,145,728 bytes, which the rotation treats as full.
	 */
	static void fill(File f) throws IOException {
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(3 << 20);
		}
	}

	@Test
	public void logRotatesAcrossThreeFiles() throws IOException {
		AVRoom room = new AVRoom();
		File dir = new File(tmp.getRoot(), app.getPackageName());
		File[] logs = {new File(dir, "zegolog1.txt"), new File(dir, "zegolog2.txt"), new File(dir, "zegolog3.txt")};
		// Each round fills the file chosen in the round before, so SetLogLevel moves on to the
		// next file and wraps from 3 back to 1.
		String[] expected = {"1", "2", "3", "1", "2"};
		for (int i = 0; i < expected.length; i++) {
			if (i > 0)
				fill(logs[(i - 1) % 3]);
			room.SetLogLevel(app, AVRoom.AVROOM_LOG_LEVEL_GENERIC, tmp.getRoot().getPath());
			File chosen = new File(dir, "zegolog" + expected[i] + ".txt");
			// The chosen file holds only the new line, so starting a file empties it first.
			assertEquals("SetLogLevelN 3 " + chosen + "\n", read(chosen));
			// When all three were full, 1 and 2 start again and 3 stays until 2 is started.
			assertEquals(i == 3, logs[2].length() == 3 << 20);
			// zegolog2 is missing in round 0, before it is first chosen, and in round 3, when
			// restarting at zegolog1 removed it.
			assertEquals(i % 3 != 0, logs[1].exists());
		}
		// Starting zegolog2 in the second cycle removed zegolog3.
		assertFalse(logs[2].exists());
	}

	@Test
	public void getInRoomNeedsInitAndHandsDownNetworkAndEmptyNames() throws IOException {
		// Without Init, GetInRoom returns false.
		assertFalse(new AVRoom().GetInRoom(102, user("x", "X")));
		AVRoom a = open("a");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Pairs of connection type and mobile subtype. The expected log below hands down WiFi as
		// 2, EDGE as 3, HSPA as 4, LTE as 5, and NR, Ethernet and no network as 32.
		int[][] networks = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR}, {ConnectivityManager.TYPE_ETHERNET, 0}};
		for (int[] n : networks) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, n[0], n[1], true, NetworkInfo.State.CONNECTED));
			assertTrue(a.GetInRoom(102, user("a", "A")));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		RoomUser nameless = new RoomUser();
		// GetInRoom fills a null id and name with empty strings in the caller's own object. So the
		// concatenation below is empty rather than "nullnull", and the log line carries two empty
		// fields.
		assertTrue(a.GetInRoom(102, nameless));
		assertEquals("", nameless.strID + nameless.strName);
		assertEquals(Arrays.asList("102 a A 2", "102 a A 3", "102 a A 4", "102 a A 5", "102 a A 32", "102 a A 32", "102   32"),
				calls("a", "GetInRoomN"));
		assertTrue(events.contains("a: got in, result 0, room 102"));
		a.LeaveRoom();
	}

	@Test
	public void receiversLiveOnlyInRoomAndLeavingReInits() throws IOException {
		AVRoom a = open("a");
		a.LeaveRoom();
		// Leaving while not in a room hands nothing down.
		assertTrue(calls("a", "LeaveRoomN").isEmpty());
		a.GetInRoom(103, user("a", "A"));
		// After one GetInRoom, only open's Init has been logged.
		assertEquals(1, calls("a", "InitN").size());
		a.GetInRoom(103, user("a", "A"));
		// Getting in again while already in the room adds a second InitN.
		assertEquals(2, calls("a", "InitN").size());
		// One receiver per action even though GetInRoom ran twice, so registrations do not stack.
		assertEquals(1, receivers("android.intent.action.PHONE_STATE"));
		assertEquals(1, receivers("android.intent.action.HEADSET_PLUG"));
		a.LeaveRoom();
		// Leaving unregisters the phone and Bluetooth receivers.
		assertEquals(0, receivers("android.intent.action.PHONE_STATE"));
		assertEquals(0, receivers(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
	}

	@Test
	public void membersAndTheirUpdates() {
		AVRoom a = open("a"), b = open("b");
		a.GetInRoom(104, user("a", "A"));
		b.GetInRoom(104, user("b", "B"));
		assertEquals(104, b.GetRoomKey());
		assertEquals("[a/A, b/B]", VoiceRoomExample.names(a.GetRoomUsers()));
		b.LeaveRoom();
		// After leaving, the member list is empty rather than null.
		assertEquals(0, b.GetRoomUsers().length);
		// A newcomer gets its result and then the full list, while members already inside get only
		// the difference.
		assertEquals(Arrays.asList("a: got in, result 0, room 104", "a: all members [a/A]", "b: got in, result 0, room 104",
				"b: all members [a/A, b/B]", "a: members: new [b/B], left []", "a: members: new [], left [b/B]"), events);
		a.LeaveRoom();
	}

	@Test
	public void broadcastTextReachesTheOthersWithSenderAndTime() {
		// out never gets in, so its send fails.
		AVRoom a = open("a"), b = open("b"), out = open("out");
		final List<TextMsg> got = new ArrayList<>();
		b.SetCallback(new Recorder("b") {
			@Override public void OnReceiveBroadcastTextMsg(TextMsg m) { got.add(m); }
		});
		a.GetInRoom(105, user("a", "A"));
		b.GetInRoom(105, user("b", "B"));
		// Rounded down to whole seconds, because the send time carries no milliseconds, as the %
		// 1000 check below requires.
		long before = System.currentTimeMillis() / 1000 * 1000;
		// The return value is the sequence number, counting from 1 for each sender. A failed send
		// returns 0 and reports result 1 with seq 0.
		assertEquals(1, a.SendBroadcastTextMsg("hi"));
		assertEquals(2, a.SendBroadcastTextMsg("again"));
		assertEquals(0, out.SendBroadcastTextMsg("lost"));
		assertTrue(events.containsAll(Arrays.asList("a: sent \"again\", result 0, seq 2", "out: sent \"lost\", result 1, seq 0")));
		TextMsg m = got.get(0);
		// Only b's receive hook is replaced. The message carries the sender's id, name and text.
		assertEquals("a A hi", m.SendUser.strID + " " + m.SendUser.strName + " " + m.Msg);
		long time = m.SendTime.toMillis(false);
		assertTrue(time >= before && time <= System.currentTimeMillis() && time % 1000 == 0);
		a.LeaveRoom();
		b.LeaveRoom();
	}

	@Test
	public void speakerMicMuteAndBluetoothControls() throws IOException {
		AVRoom a = open("a");
		a.EnableSpeaker(true);
		a.EnableMic(true);
		// Speaker and mic states are read back from AVRoom. Mute and Bluetooth show only in the
		// engine log, where true appears as 1.
		assertTrue(a.GetSpeakerState() && a.GetMicState());
		a.EnableSpeaker(false);
		assertFalse(a.GetSpeakerState());
		a.EnableMute(true);
		a.SetBluetoothOn(true);
		assertEquals(Arrays.asList("1"), calls("a", "EnableMuteN"));
		assertEquals(Arrays.asList("1"), calls("a", "SetBluetoothOnN"));
	}

	@Test
	public void pauseAndResumeAudio() {
		AVRoom a = open("a");
		// GetAudioState reads 0 before getting in, 1 in the room, 2 after PauseAudio, and 0 again
		// after leaving.
		assertEquals(0, a.GetAudioState());
		a.GetInRoom(106, user("a", "A"));
		assertEquals(1, a.GetAudioState());
		a.PauseAudio();
		assertEquals(2, a.GetAudioState());
		a.ResumeAudio();
		assertEquals(1, a.GetAudioState());
		a.LeaveRoom();
		assertEquals(0, a.GetAudioState());
	}

	@Test
	public void phoneCallsPauseRunningAudioAndResumeOnlyWhatTheyPaused() {
		AVRoom a = open("a");
		a.GetInRoom(107, user("a", "A"));
		// Ringing pauses running audio, off-hook keeps it paused, and idle resumes it.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(2, a.GetAudioState());
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(2, a.GetAudioState());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, a.GetAudioState());
		// A missed call also pauses and then resumes.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, a.GetAudioState());
		// The dialled number arrives before off-hook, which pauses audio for the outgoing call.
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(2, a.GetAudioState());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, a.GetAudioState());
		// A pause made by the app survives a call, because only the pause the call itself made is
		// undone.
		a.PauseAudio();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(2, a.GetAudioState());
		a.LeaveRoom();
	}

	@Test
	public void headsetRoutingPrefersBluetoothThenWired() throws IOException {
		AudioManager am = app.getSystemService(AudioManager.class);
		AVRoom a = open("a");
		a.EnableSpeaker(true);
		am.setWiredHeadsetOn(true);
		a.GetInRoom(108, user("a", "A"));
		// A wired headset present at GetInRoom turns the speaker off even though it was enabled.
		assertFalse(a.GetSpeakerState());
		am.setWiredHeadsetOn(false);
		send(new Intent("android.intent.action.HEADSET_PLUG"));
		// After unplugging, HEADSET_PLUG brings the speaker back on.
		assertTrue(a.GetSpeakerState());
		am.setWiredHeadsetOn(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		send(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
		// With a Bluetooth headset connected, the speaker stays on even though a wired headset is
		// plugged in.
		assertTrue(a.GetSpeakerState());
		// One SetBluetoothOnN per routing decision: getting in and the unplug send 0, and the
		// Bluetooth connection sends 1.
		assertEquals(Arrays.asList("0", "0", "1"), calls("a", "SetBluetoothOnN"));
		a.LeaveRoom();
	}

	@Test
	public void kickOutIsForwardedAndTheNextGetInReInits() throws IOException {
		AVRoom a = open("a"), again = open("again");
		a.GetInRoom(109, user("a", "A"));
		// The same user id getting in through another AVRoom kicks a out with reason 1.
		again.GetInRoom(109, user("a", "A"));
		assertEquals(0, a.GetRoomKey());
		assertTrue(events.contains("a: kicked out 1: the same user got in elsewhere"));
		a.GetInRoom(109, user("a", "A"));
		// After a kick-out, a's next GetInRoom inits again.
		assertEquals(2, calls("a", "InitN").size());
		// a taking the id back pushes again out in turn.
		assertEquals(0, again.GetRoomKey());
		a.LeaveRoom();
	}

	@Test
	public void reGetInRoomJoinsTheLastRoomAgain() {
		AVRoom a = open("a");
		a.GetInRoom(110, user("a", "A"));
		a.LeaveRoom();
		// ReGetInRoom uses the key and user of the last GetInRoom, even after leaving.
		a.ReGetInRoom();
		assertEquals(110, a.GetRoomKey());
		// Counting rather than checking for presence proves that a second got-in event came from
		// the rejoin.
		assertEquals(2, events.stream().filter("a: got in, result 0, room 110"::equals).count());
		a.LeaveRoom();
	}

	@Test
	public void auxRecorderAndTestServerSettingsReachTheEngine() throws IOException {
		AVRoom a = open("a");
		a.EnableAux(true);
		a.SetAuxVolume(60);
		a.EnableRecorder(true);
		// Booleans reach the engine as 1, while strings and ints appear as given.
		a.SetTestServer("localhost", 9000, true);
		assertEquals(Arrays.asList("60"), calls("a", "SetAuxVolumeN"));
		assertEquals(Arrays.asList("1"), calls("a", "EnableAuxN"));
		assertEquals(Arrays.asList("1"), calls("a", "EnableRecorderN"));
		assertEquals(Arrays.asList("localhost 9000 1"), calls("a", "SetTestServerN"));
	}

	@Test
	public void engineEventsAreForwarded() {
		AVRoom a = new AVRoom();
		// With no callback set, OnAuxCallback returns null.
		assertNull(a.OnAuxCallback(8));
		final AuxData aux = new AuxData();
		a.SetCallback(new Recorder("a") {
			@Override public AuxData OnAuxCallback(int nLenData) { return aux; }
		});
		assertSame(aux, a.OnAuxCallback(8));
		a.OnDisconnected(3);
		a.OnSelfBeginTalking();
		a.OnSelfKeepTalking();
		a.OnSelfEndTalking();
		// Others arrive as id and name strings, and AVRoom builds the RoomUser the callback
		// receives, which is why the name B shows in the events.
		a.OnOthersBeginTalking("b", "B");
		a.OnOthersKeepTalking("b", "B");
		a.OnOthersEndTalking("b", "B");
		// Printer reports only bufLength from these arguments.
		a.OnRecorderCallback(new byte[4], 4, 16000, 1, 16);
		assertEquals(Arrays.asList("a: disconnected 3", "a: I begin talking", "a: I keep talking", "a: I end talking",
				"a: B begins talking", "a: B keeps talking", "a: B ends talking", "a: recorded 4 bytes"), events);
	}
}
