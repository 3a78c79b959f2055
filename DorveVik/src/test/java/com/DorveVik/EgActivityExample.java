/*
 * Runs EgActivity under Robolectric with NFC switched on and names the NFC.OnNfc listener. It then
 * scans one simulated Ultralight card four times: write, read, clear, read. Each scan sets the
 * operation first and then delivers a tag-discovered intent through the activity controller, so
 * the order of these calls decides what is printed. Nothing is asserted; results go to standard
 * output and to the Unity log.
 */
package com.DorveVik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.TorriMex.NFC.DefineNFC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.nfc.MifareUltralightCard;

/**
 * Does a Unity game's part on a device with NFC, then hands a card to EgActivity as the
 * NFC service does. The "Unity" log lines show what the game object receives.
 */
@RunWith(RobolectricTestRunner.class)
public class EgActivityExample
{
	@Test
	public void run()
	{
		// Sends every log line to the console, the "Unity" ones included, because this run checks
		// nothing and only shows them.
		ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		ActivityController<EgActivity> controller = Robolectric.buildActivity(EgActivity.class).setup();
		EgActivity activity = controller.get();
		MifareUltralightCard card = new MifareUltralightCard();
		// One intent is reused for every scan, and the card keeps its memory between scans, so the
		// second read shows what the clear left behind.
		Intent scan = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.getTag());

		activity.SetlistenerGameObjectName("NFC", "OnNfc");
		System.out.println("GetDriveStatus: " + activity.GetDriveStatus());
		activity.SetWriteTag("Hello from Unity");
		activity.SetOperational(DefineNFC.NFC_Operational.WRITE);
		controller.newIntent(scan);
		activity.SetOperational(DefineNFC.NFC_Operational.READ);
		controller.newIntent(scan);
		System.out.println("GetReadTag: [" + activity.GetReadTag() + "]");
		activity.SetOperational(DefineNFC.NFC_Operational.CLEAR);
		controller.newIntent(scan);
		activity.SetOperational(DefineNFC.NFC_Operational.READ);
		controller.newIntent(scan);
	}
}
