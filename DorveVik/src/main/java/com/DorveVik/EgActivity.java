/*
 * Hosts a Unity player activity and routes NFC tag events to an NFC_Mgr created in onCreate.
 * onCreate prepares a foreground-dispatch setup, onResume turns it on and onPause turns it off, so
 * tags go to this activity only while it is in front. Tags delivered through onNewIntent are
 * handed to the manager, and the remaining public methods just forward settings and reads to it.
 */
package com.DorveVik;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.util.Log;

import com.TorriMex.NFC.NFC_Mgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class EgActivity extends UnityPlayerActivity {
	public static final String LOGTAG = "EgActivity";
	private NFC_Mgr m_NFC_Mgr;
	private Context mContext;
	

	private PendingIntent pendingIntent;
	private IntentFilter[] mIntentFilter;
	private String[][] techListsArray;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOGTAG, "UnityPlayerActivity - onCreate");
		super.onCreate(savedInstanceState);
		
		mContext = this;
		m_NFC_Mgr = new NFC_Mgr(UnityPlayer.currentActivity, mContext);
		
		// SINGLE_TOP makes a dispatched tag reach this running instance through onNewIntent
		// instead of starting a new activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mIntentFilter = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED), };
		
		// Restricts tech-based dispatch to tags exposing NfcF.
		techListsArray = new String[][]{ new String[] {NfcF.class.getName()}};
		
	}
	@Override
	public void onResume() { 
		Log.d(LOGTAG, "onResume");
		super.onResume(); 
		// Only an NDEF-discovered launch intent is processed here; tag-discovered intents arrive
		// through onNewIntent.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) { 
		  m_NFC_Mgr.processIntent(getIntent()); }
		// mNfcAdapter is null when the device offers no NFC, so dispatch is skipped.
		if (m_NFC_Mgr.mNfcAdapter != null) {
		  m_NFC_Mgr.mNfcAdapter.enableForegroundDispatch(this, pendingIntent, mIntentFilter, techListsArray); }
	}
	@Override
	public void onPause() {
		Log.d(LOGTAG, "onPause");
		super.onPause();
		// Android requires foreground dispatch to be disabled before the activity pauses, pairing
		// the enable in onResume.
		if (m_NFC_Mgr.mNfcAdapter != null) {
		  m_NFC_Mgr.mNfcAdapter.disableForegroundDispatch(this); }
	}

	@Override
	protected void onNewIntent(Intent intent){
		Log.d(LOGTAG, "onNewIntent");
		  super.onNewIntent(intent);
		  // Replaces the stored intent so a later getIntent in onResume sees this one.
		  setIntent(intent);
		  Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		  
		  // An intent without a tag extra is only logged.
		  if (tagFromIntent != null ) {
			  Log.d(LOGTAG, "tagFromIntent != null");
			m_NFC_Mgr.onIntent(tagFromIntent);
		} else {
			Log.d(LOGTAG,"tagFromIntent == null");
		}

	}

	public String GetReadTag() {
		return m_NFC_Mgr.GetReadTag() ;
	}

	public int GetDriveStatus() {
		return m_NFC_Mgr.GetDriveStatus() ;
	}

	public void SetlistenerGameObjectName(String listenerGameObjName, String mReceivingFunName) {
		m_NFC_Mgr.SetlistenerGameObjectName(listenerGameObjName, mReceivingFunName);

	}

	public void SetCodingType(String _CodingType) {
		m_NFC_Mgr.SetCodingType( _CodingType) ;
	}

	public void SetWriteTag(String WriteTag) {
		m_NFC_Mgr.SetWriteTag( WriteTag) ;
	}
	
	public void SetOperational(int _Operational) {
		m_NFC_Mgr.SetOperational( _Operational) ;
	}
	

}
