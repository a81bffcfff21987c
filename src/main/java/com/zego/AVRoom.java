/*
 * Wraps a native audio-room library behind Java methods. Init stores the app id, signature and
 * context and runs native init. GetInRoom joins a room, passing the current network type, and
 * LeaveRoom unregisters the receivers before leaving natively. The native side calls back into the
 * On* methods, which forward to the single registered AVRoomCallback. A successful join result
 * registers phone-call and headset receivers that pause, resume and reroute audio. After a leave
 * or kick-out, mbNeedInitBeforeGetin makes the next GetInRoom re-run native init with the stored
 * credentials.
 */
package com.zego;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class AVRoom {
	/**
	 * Set only by Init; while it is null, GetInRoom returns false, and the receivers and
	 * ResumeAudio would have no context to use.
	 */
	Context mContext = null;
	int mNAppId = 0;
	/**
	 * Kept with mNAppId so GetInRoom can call InitN again without the caller supplying the
	 * credentials a second time.
	 */
	byte[] mSzAppSignature = null;
	/**
	 * Set by LeaveRoom and OnKickOut and cleared by Init; GetInRoom checks it to run InitN before
	 * joining.
	 */
	boolean mbNeedInitBeforeGetin = false;
	static {
		// The libraries load once, when the class is first used and before any native method below
		// can be called.
		System.loadLibrary("ae35");
		System.loadLibrary("zegosdk");
		System.loadLibrary("zegoapp");
	}
	/**
	 * Native entry points. Most public methods below pass straight through to these, while Init,
	 * GetInRoom, LeaveRoom, ResumeAudio and SetLogLevel do Java-side work first.
	 */
	protected native int InitN(int nAppId, byte[] szAppSignature, Context context);
	protected native boolean GetInRoomN(int nRoomKey,String userid,String username,int nSupportNetType);
	protected native void LeaveRoomN();
	protected native RoomUser[] GetRoomUsersN();
	protected native int GetRoomKeyN();
	protected native void EnableSpeakerN(boolean bOpenSpeaker);
	protected native boolean GetSpeakerStateN();
	protected native void EnableMicN(boolean bMute);
	protected native boolean GetMicStateN();
	protected native long SendBroadcastTextMsgN(String Msg);
	protected native void ReGetInRoomN();
	protected native void PauseAudioN();
	protected native void ResumeAudioN(Context context);
	/**
	 * The phone-call receiver pauses audio only when this returns 1 and resumes it only when it
	 * returns 2.
	 */
	protected native int GetAudioStateN();
	protected native void SetLogLevelN(int nLevel, String logDir);
	protected native void SetTestServerN(String strIP, int nPort, boolean bEnable);
	
	protected native void SetBluetoothOnN(boolean bOn);
	protected native void EnableMuteN(boolean bMute);
	protected native void EnableAuxN(boolean bEnable);
	protected native void EnableRecorderN(boolean bEnable);
	protected native void SetAuxVolumeN(int volume);
	
	/**
	 * Levels accepted by SetLogLevel, numbered from most severe (0) to most verbose (4).
	 */
	public static final int AVROOM_LOG_LEVEL_GRIEVOUS = 0;
	public static final int AVROOM_LOG_LEVEL_ERROR = 1;
	public static final int AVROOM_LOG_LEVEL_WARNING = 2;
	public static final int AVROOM_LOG_LEVEL_GENERIC = 3;
	public static final int AVROOM_LOG_LEVEL_DEBUG = 4;
	/**
	 * Set only when a call start paused the audio. A call end then resumes audio only if this
	 * receiver did the pausing, not if the app paused it itself.
	 */
	boolean mbPhoneComingPause = false;
	/**
	 * Both flags keep each receiver registered at most once per join and unregistered only when
	 * registered; unregistering an unregistered receiver throws IllegalArgumentException.
	 */
	boolean mbPhoneCallHasReg = false;
	private boolean mbHeadsetHasReg = false;
	/**
	 * 100 means no LOGLEVEL value was read from the config file; any other value overrides the
	 * level passed to SetLogLevel.
	 */
	int mNLogLevelFromConfig = 100;
	/**
	 * Reroutes audio when a wired headset is plugged or a Bluetooth connection changes. A
	 * connected Bluetooth headset takes priority; otherwise a wired headset turns the speaker off,
	 * and no headset turns it on. It reads mContext, so it is registered only after a join result.
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			if(IsConnectBluetoothHeadset()) {
				SetBluetoothOnN(true);
			}
			else if(audioManager.isWiredHeadsetOn()) {
				EnableSpeaker(false);
				SetBluetoothOnN(false);
			} else {
				EnableSpeaker(true);
				SetBluetoothOnN(false);
			}
		}
	};
	
	@SuppressLint("NewApi")
	private boolean IsConnectBluetoothHeadset() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter(); 
        if(ba == null) 
            return false;
        if(ba.isEnabled() && ba.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED)
        	return true;
        else
        	return false;
	}  
	
	/**
	 * Pauses audio when a call starts while the state is 1. Resumes it when that call ends or is
	 * missed, provided the state is 2 and mbPhoneComingPause shows this receiver paused it.
	 */
	PhonecallReceiver mPhonecallReceiver = new PhonecallReceiver() {  
		@Override  
		protected void onIncomingCallStarted(Context ctx, String number, Date start) {  
			super.onIncomingCallStarted(ctx, number, start);
			if(GetAudioState() == 1) {
				PauseAudio();
				mbPhoneComingPause = true;
			}
		}  
		@Override  
		protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
			super.onOutgoingCallStarted(ctx, number, start);
			if(GetAudioState() == 1) {
				PauseAudio();
				mbPhoneComingPause = true;
			}
		}  
		@Override  
		protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) { 
			super.onIncomingCallEnded(ctx, number, start, end);
			if(GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		 }  
		@Override  
		protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {  
			super.onOutgoingCallEnded(ctx, number, start, end);
			if(GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		} 
		@Override
		protected void onMissedCall(Context ctx, String number, Date start) {
			if(GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
	};
	
	/**
	 * nCode is the value passed to GetInRoomN; 32 stands for any connection not classified below.
	 */
	public enum NetType{
		NETTYPE_LINE(1),
		NETTYPE_WIFI(2),
		NETTYPE_2G(3),
		NETTYPE_3G(4),
		NETTYPE_4G(5),
		NETTYPE_UNKNOWN(32);
		
		NetType(int _nCode)
		{
			nCode = _nCode;
		}
		
		int nCode = 0;
	}
	
	/**
	 * Maps the active connection to a NetType. No connection, or one that is neither connected nor
	 * connecting, gives UNKNOWN; Wi-Fi gives WIFI; mobile is split by radio subtype, e.g. HSPA
	 * gives NETTYPE_3G with code 4. NETTYPE_LINE is never returned here.
	 */
	private NetType GetNetType() {
		NetType nNetType = NetType.NETTYPE_UNKNOWN;
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni==null||!ni.isConnectedOrConnecting()) {
			return nNetType;
		}
		switch (ni.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			nNetType = NetType.NETTYPE_WIFI;
			break;
		
		case ConnectivityManager.TYPE_MOBILE:
			switch (ni.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_EDGE: //2g
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GPRS:
				nNetType = NetType.NETTYPE_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS://3g
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				nNetType = NetType.NETTYPE_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE: //4g
				nNetType = NetType.NETTYPE_4G;
				break;
			// Unlisted mobile subtypes fall back to UNKNOWN rather than being guessed as a
			// generation.
			default:
				nNetType = NetType.NETTYPE_UNKNOWN;
				break;
			}
			break;
		default:
			nNetType = NetType.NETTYPE_UNKNOWN;
			break;
		}
		return nNetType;
	}
	@SuppressLint("NewApi")
	public void SetLogLevel(Context ctx,int nLevel,String logDir)
	{
		// 3 × 1024 × 1024 = 3,145,728 bytes; a file at or above this size counts as full.
		final long lLogFileMax = 1024*1024*3;
		String strAppName = ctx.getPackageName();
		if(strAppName == null || strAppName.isEmpty())
			strAppName = "zegosdk";

		int nLevelTemp = nLevel;
		if(mNLogLevelFromConfig != 100)
			nLevelTemp = mNLogLevelFromConfig;
		
		File dirCust = null; 
		if(logDir != null && !logDir.isEmpty()) 
		{
			dirCust = new File(logDir,strAppName);
			if(!dirCust.exists()) 
			{
				dirCust.mkdirs();  
			}
		}
		else 
		{
			String externalStorageState = Environment.getExternalStorageState(); 
			if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {  
				
			}
			dirCust = new File(Environment.getExternalStorageDirectory(),strAppName);
			if(!dirCust.exists()) 
			{
				dirCust.mkdirs();  
			}
		}
		if(!dirCust.exists()) 
			return;
		// Rotation across three files. Use file 1 while it is under the cap, then file 2, deleting
		// any file 3 while file 2 is in use. Once file 2 is full, use file 3. When all three are
		// full, files 1 and 2 are deleted and an empty file 1 is used.
		String strLogFullPath = "";
		File zegolog_1 = new File(dirCust,"zegolog1.txt");
		if(!zegolog_1.exists()) 
		{  
			try {
				zegolog_1.createNewFile();
			} catch (Exception e) {
				
			}
			if(zegolog_1.exists()) 
			{
				strLogFullPath = zegolog_1.toString();
			}
		}
		else
		{
			if(zegolog_1.length() < lLogFileMax) 
				strLogFullPath = zegolog_1.toString();
			else 
			{
				File zegolog_2 = new File(dirCust,"zegolog2.txt");
				if(!zegolog_2.exists()) 
				{  
					try {
						zegolog_2.createNewFile();
					} catch (Exception e) {
						
					}
					if(zegolog_2.exists()) 
					{
						strLogFullPath = zegolog_2.toString();
					}
					// Starting file 2 begins a new cycle, so a file 3 left from the previous cycle
					// is removed.
					File zegolog_3 = new File(dirCust,"zegolog3.txt");
					if(zegolog_3.exists()) 
					{  
						zegolog_3.delete();
					}
				}
				else
				{
					if(zegolog_2.length() < lLogFileMax) 
					{
						strLogFullPath = zegolog_2.toString();
						File zegolog_3 = new File(dirCust,"zegolog3.txt");
						if(zegolog_3.exists()) 
						{  
							zegolog_3.delete();
						}
					}
					else
					{
						File zegolog_3 = new File(dirCust,"zegolog3.txt");
						if(!zegolog_3.exists()) 
						{  
							try {
								zegolog_3.createNewFile();
							} catch (Exception e) {
								
							}
							if(zegolog_3.exists()) 
							{
								strLogFullPath = zegolog_3.toString();
							}
						}
						else
						{
							if(zegolog_3.length() < lLogFileMax)
							{
								strLogFullPath = zegolog_3.toString();
							}
							else
							{
								// Example: with all three files at 3 MB, files 1 and 2 are removed
								// and a new empty file 1 is used. File 3 stays until file 2 is in
								// use again.
								zegolog_1.delete();
								zegolog_2.delete();
								try {
									zegolog_1.createNewFile();
								} catch (Exception e) {
									
								}
								if(zegolog_1.exists()) 
								{
									strLogFullPath = zegolog_1.toString();
								}
							}
						}
					}
				}
			}
		}
		// An empty path means file creation failed, so the native level and path keep their
		// earlier values.
		if(!strLogFullPath.isEmpty())
			SetLogLevelN(nLevelTemp,strLogFullPath);
	}
	private final String s_strLogLevelKey = "LOGLEVEL";
	/**
	 * Returns the text after strKey= on the first matching line of avroom/config.txt in mounted
	 * external storage; e.g. the line LOGLEVEL=4 gives 4. Returns an empty string if storage is
	 * not mounted, the directory or file is missing, no line matches, or reading throws
	 * IOException.
	 */
	private String GetConfig(Context ctx,String strKey)
	{
		String strRet = "";
		String externalStorageState = Environment.getExternalStorageState(); 
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {  
			File dirCust = new File(Environment.getExternalStorageDirectory(),"avroom");
			if(!dirCust.exists()) 
			{
				return strRet;
			}
			File configFile = new File(dirCust,"config.txt");
			if(!configFile.exists()) 
			{
				return strRet;
			}
			else
			{
				try {
					InputStream instream = new FileInputStream(configFile);
					if (instream != null)
			        {
	                   InputStreamReader inputreader = new InputStreamReader(instream);
	                   BufferedReader buffreader = new BufferedReader(inputreader);
	                   String line = "";
	                   // Matching is a substring search anywhere in the line, so any line
	                   // containing LOGLEVEL= counts, wherever the key starts.
	                   strKey += "=";
	                   //分行读取  
	                   while (( line = buffreader.readLine()) != null) {  
	                       int nIndex = line.indexOf(strKey);
	                       if(nIndex != -1) 
	                       {
	                    	   strRet = line.substring(nIndex + strKey.length());
	                    	   break;
	                       }
	                   } 
	                   buffreader.close();
	                   inputreader.close();
	                   instream.close();
			        }
				} catch (IOException e) {
					e.printStackTrace();  
				}
			}
		}
		return strRet;
	}
	@SuppressLint({ "HandlerLeak", "NewApi" })
	public int Init(int nAppId,byte[] szAppSignature,Context ctx)
	{
		if(ctx == null)
			return 1;//传入了空的context.
		mNAppId = nAppId;
		mSzAppSignature = szAppSignature;
		mContext = ctx;
		String strLogLevel = GetConfig(ctx,s_strLogLevelKey);
		if(!strLogLevel.isEmpty()) {
			try {
				// Trimmed so that surrounding spaces still parse. A non-number throws before the
				// assignment, keeping 100 and skipping the log setup.
				mNLogLevelFromConfig = Integer.parseInt(strLogLevel.trim());
				// An empty logDir sends logs to the external storage default directory.
				SetLogLevel(ctx,mNLogLevelFromConfig,"");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if(GetRoomKeyN() != 0) {
			LeaveRoom();
		}
		mbNeedInitBeforeGetin = false;
		return InitN(nAppId, szAppSignature, ctx);
	}
	
	@SuppressLint("NewApi")
	public boolean GetInRoom(int nRoomKey,RoomUser roomUser)
	{
		if(mContext == null)
			return false;
		if(GetRoomKeyN() != 0) {
			LeaveRoom();
		}
		if(mbNeedInitBeforeGetin)
			InitN(mNAppId, mSzAppSignature, mContext);
		if(roomUser.strID == null)
			roomUser.strID = "";
		if(roomUser.strName == null)
			roomUser.strName = "";
	   
		return GetInRoomN(nRoomKey,roomUser.strID,roomUser.strName,GetNetType().nCode);
	}
	
	public void LeaveRoom()
	{
		if(GetRoomKeyN()==0)
			return;
		mbNeedInitBeforeGetin = true;
		if(mPhonecallReceiver != null &&  mContext != null && mbPhoneCallHasReg) {
			try {
				mContext.unregisterReceiver(mPhonecallReceiver);
			} catch (IllegalArgumentException e) {
			}
			mbPhoneCallHasReg = false;
		}
		if(headsetPlugReceiver != null &&  mContext != null && mbHeadsetHasReg) {
			try {
				mContext.unregisterReceiver(headsetPlugReceiver);
			} catch (IllegalArgumentException e) {
			}
			mbHeadsetHasReg = false;
		}
		LeaveRoomN();
	}
	
	public RoomUser[] GetRoomUsers()
	{
		return GetRoomUsersN();
	}
	
	public int GetRoomKey() {
		return GetRoomKeyN();
	}
	
	public void EnableSpeaker(boolean bOpenSpeaker)
	{
		EnableSpeakerN(bOpenSpeaker);
	}
	
	public void EnableMute(boolean b)
	{
		EnableMuteN(b);
	}
	
	public void SetBluetoothOn(boolean b)
	{
		SetBluetoothOnN(b);
	}
	
	public boolean GetSpeakerState()
	{
		return GetSpeakerStateN();
	}
	
	public void EnableMic(boolean bMute)
	{
		EnableMicN(bMute);
	}
	public boolean GetMicState()
	{
		return GetMicStateN();
	}
	
	public int GetAudioState()
	{
		return GetAudioStateN();
	}
	
	public long SendBroadcastTextMsg(String strMsg) {
		return SendBroadcastTextMsgN(strMsg);
	}
	
	private AVRoomCallback mAVRoomCallback = null;
	/**
	 * Holds a single callback, so a later call replaces it, and null stops all forwarded events.
	 */
	public void SetCallback(AVRoomCallback c)
	{
		mAVRoomCallback = c;
	}

	public void ReGetInRoom()
	{
		ReGetInRoomN();
	}

	public void PauseAudio()
	{
		PauseAudioN();
	}
	/**
	 * Passes the stored context, so it relies on Init having run.
	 */
	public void ResumeAudio()
	{
		ResumeAudioN(mContext);
	}

	/**
	 * 测试接口，连接指定服务器地址
	 * @param strIP: 服务器地址
	 * @param nPort: 服务器端口
	 * @param bEnable: 开启或关闭
	 */
	public void SetTestServer(String strIP,int nPort, boolean bEnable)
	{
		SetTestServerN(strIP,nPort,bEnable);
	}
	
	public void EnableAux(boolean bEnable) 
	{
		EnableAuxN(bEnable);
	}
	
	public void EnableRecorder(boolean bEnable) 
	{
		EnableRecorderN(bEnable);
	}
	
	public void SetAuxVolume(int volume) {
		SetAuxVolumeN(volume);
	}
	/**
	 * Result 0 registers the phone-call and headset receivers, at most once each. For any result,
	 * audio is then matched to the current devices before the callback hears it. A wired headset
	 * turns the speaker off, and Bluetooth is switched on or off by headset connection.
	 */
	public  void OnGetInRoomResult(int nResult, int uRoomKey) {
		if(nResult == 0) {
			if(!mbPhoneCallHasReg) {
				IntentFilter phoneFilter = new IntentFilter();
				phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
				mContext.registerReceiver(mPhonecallReceiver, phoneFilter);
				mbPhoneCallHasReg = true;
			}
			if(!mbHeadsetHasReg) {
			    IntentFilter headsetFilter = new IntentFilter();
			        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);      //有线耳机
			        headsetFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);      //蓝牙耳机
				
			        mContext.registerReceiver(headsetPlugReceiver,headsetFilter);
				mbHeadsetHasReg = true;
			}
		}
		// This routing runs even on failure results, using mContext, so it assumes Init set a
		// context.
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager.isWiredHeadsetOn())
			EnableSpeaker(false);
		if(IsConnectBluetoothHeadset())
			SetBluetoothOnN(true);
		else
			SetBluetoothOnN(false);
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnGetInResult(nResult, uRoomKey);
		}
	}
	public void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSendBroadcastTextMsgResult(nResult, strMsg, nMsgSeq);
		}
	}

	public void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnRoomUsersUpdate(arrNewUsers, arrLeftUsers);
		}
	}
	
	public void OnRoomUserUpdateAll(RoomUser[] arrUsers) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnRoomUserUpdateAll(arrUsers);
		}
	}
	
	public void OnReceiveBroadcastTextMsg(String strID, String strName , String strMsg, int nTime) {
		// The message is built even when no callback is set; SendUser and SendTime already exist
		// from TextMsg's field initializers.
		TextMsg textMsg = new TextMsg();
		textMsg.SendUser.strID = strID;
		textMsg.SendUser.strName = strName;
		textMsg.Msg = strMsg;
		// Seconds to milliseconds, multiplied as a long because 1,500,000,000 * 1000 would
		// overflow an int.
		textMsg.SendTime.set(nTime * 1000L);
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnReceiveBroadcastTextMsg(textMsg);
		}
	}

	public void OnDisconnected(int nErrorCode) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnDisconnected(nErrorCode);
		}
	}

	public void OnError(int nErrorCode, String strDesc) {
		
	}

	public void OnSelfBeginTalking() {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSelfBeginTalking();
		}
	}
	public void OnSelfKeepTalking() {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSelfKeepTalking();
		}
	}
	public void OnSelfEndTalking() {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnSelfEndTalking();
		}
	}
	/**
	 * Each talking event builds a fresh RoomUser from the id and name for the callback.
	 */
	public void OnOthersBeginTalking(String strID,String strName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = strID;
		roomUser.strName = strName;
		if (mAVRoomCallback != null) {
			
			mAVRoomCallback.OnOthersBeginTalking(roomUser);
		}
	}
	public void OnOthersKeepTalking(String strID,String strName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = strID;
		roomUser.strName = strName;
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnOthersKeepTalking(roomUser);
			
		}
	}
	public void OnOthersEndTalking(String strID,String strName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = strID;
		roomUser.strName = strName;
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnOthersEndTalking(roomUser);
		}
	}
	public void OnKickOut(int nReason, String strMsg) {
		// A kick-out requires native init again, so the next GetInRoom calls InitN before joining.
		mbNeedInitBeforeGetin = true;
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnKickOut(nReason, strMsg);
		}
	}
	
	/**
	 * Returns whatever AuxData the callback gives for nLenData, or null when no callback is set.
	 */
	public AuxData OnAuxCallback(int nLenData) {
		AuxData ad = null;
		if (mAVRoomCallback != null) {
			ad = mAVRoomCallback.OnAuxCallback(nLenData);
		}
		return ad;
	}
	
	public void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth) {
		if (mAVRoomCallback != null) {
			mAVRoomCallback.OnRecorderCallback(buffer, bufLength, sampleRate, channels, bitDepth);
		}
	}

}
