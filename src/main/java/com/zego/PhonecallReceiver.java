/*
 * Turns telephony broadcasts into call-level hooks. onReceive maps the PHONE_STATE extra to a
 * CALL_STATE constant. onCallStateChanged compares that constant with the last state it saw to
 * tell incoming, outgoing and missed calls apart. The fields carry this state from one broadcast
 * to the next, so the hooks are right only when one instance receives every broadcast of a call.
 * The number from NEW_OUTGOING_CALL is stored first and used once the phone goes off-hook.
 */
package com.zego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Receives PHONE_STATE and NEW_OUTGOING_CALL, keeps the call state between broadcasts and calls
 * the hooks below, which are empty here and overridden by the user.
 */
public class PhonecallReceiver extends BroadcastReceiver {
	/**
	 * Starts idle, so a first IDLE broadcast counts as no change and fires nothing.
	 */
	private int mLastState = TelephonyManager.CALL_STATE_IDLE;
	private Date mCallStartTime = null;
	private boolean mbIncoming = false;
	private String mSavedNumber = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			// The dialled number comes before the phone goes off-hook.
			mSavedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}
		String strState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Any state other than RINGING or OFFHOOK counts as IDLE, including a missing extra.
		int nState = TelephonyManager.CALL_STATE_IDLE;
		if(TelephonyManager.EXTRA_STATE_RINGING.equals(strState))
			nState = TelephonyManager.CALL_STATE_RINGING;
		else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(strState))
			nState = TelephonyManager.CALL_STATE_OFFHOOK;
		onCallStateChanged(context, nState, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
	}

	private void onCallStateChanged(Context context, int nState, String number) {
		// A repeated broadcast of the same state is dropped, so each hook fires once per
		// transition.
		if(nState == mLastState)
			return;
		switch (nState) {
		case TelephonyManager.CALL_STATE_RINGING:
			mbIncoming = true;
			mCallStartTime = new Date();
			// Replaces any dialled number left over from an earlier outgoing call; this may be
			// null when the broadcast carried no number.
			mSavedNumber = number;
			onIncomingCallStarted(context, number, mCallStartTime);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Off-hook after ringing is an answered incoming call, which has no hook.
			if(mLastState != TelephonyManager.CALL_STATE_RINGING) {
				mbIncoming = false;
				mCallStartTime = new Date();
				onOutgoingCallStarted(context, mSavedNumber, mCallStartTime);
			}
			break;
		default:
			// Going idle straight from ringing means the call was never answered. Otherwise
			// mbIncoming, set on ringing and cleared on an outgoing off-hook, chooses which ended
			// hook runs. For example, RINGING, OFFHOOK, IDLE keeps mbIncoming true and calls
			// onIncomingCallEnded.
			if(mLastState == TelephonyManager.CALL_STATE_RINGING)
				onMissedCall(context, mSavedNumber, mCallStartTime);
			else if(mbIncoming)
				onIncomingCallEnded(context, mSavedNumber, mCallStartTime, new Date());
			else
				onOutgoingCallEnded(context, mSavedNumber, mCallStartTime, new Date());
			break;
		}
		// Updated only after the switch, so every check above reads the previous state.
		mLastState = nState;
	}

	protected void onIncomingCallStarted(Context ctx, String number, Date start) {
	}
	protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
	}
	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
	}
	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
	}
	protected void onMissedCall(Context ctx, String number, Date start) {
	}
}
