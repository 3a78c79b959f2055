package com.DorveVik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.TorriMex.NFC.DefineNFC;
import com.TorriMex.NFC.NFC_Mgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.nfc.MifareUltralightCard;

/** Drives EgActivity as Unity does; what the game object receives is read from the "Unity" log. */
@RunWith(RobolectricTestRunner.class)
public class EgActivityTest
{
	/**
	 * Forty-eight spaces, which is what a cleared card's twelve user pages read back as.
	 */
	private static final String SPACES = String.format("%48s", "");

	private ShadowNfcAdapter adapter;
	private ActivityController<EgActivity> controller;
	private EgActivity activity;
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh card whose pages start
	 * at zero.
	 */
	private final MifareUltralightCard card = new MifareUltralightCard();

	@Before
	public void startAsUnityDoes()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
		adapter.setEnabled(true);
		// setup() runs create, start and resume, so foreground dispatch is already enabled when a
		// test body starts.
		controller = Robolectric.buildActivity(EgActivity.class).setup();
		activity = controller.get();
		activity.SetlistenerGameObjectName("NFC", "OnNfc");
	}

	private void scan(int operational)
	{
		scan(operational, card.getTag());
	}

	private void scan(int operational, Tag tag)
	{
		// The intent carries only the tag, so the operation must be set before the intent is
		// delivered.
		activity.SetOperational(operational);
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
	}

	private static List<String> unity()
	{
		List<String> messages = new ArrayList<>();
		// ShadowLog gathers entries for the whole test, so this returns every Unity message sent
		// since setup, in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/** Pages 4 to 15 of the card, read or written as another device would. */
	private byte[] pages() throws IOException
	{
		MifareUltralight tag = MifareUltralight.get(card.getTag());
		byte[] pages = new byte[48];
		for (int i = 0; i < 3; i++)
		{
			// readPages answers four pages (16 bytes), so reads at pages 4, 8 and 12 fill the 48
			// bytes; for example, i = 2 copies pages 12 to 15 into bytes 32 to 47.
			System.arraycopy(tag.readPages(4 + 4 * i), 0, pages, 16 * i, 16);
		}
		return pages;
	}

	private void put(byte[] text) throws IOException
	{
		// copyOf pads short text with zero bytes up to 48 and cuts longer text, so all twelve
		// pages are always written.
		byte[] pages = Arrays.copyOf(text, 48);
		MifareUltralight tag = MifareUltralight.get(card.getTag());
		for (int page = 0; page < 12; page++)
		{
			tag.writePage(4 + page, Arrays.copyOfRange(pages, 4 * page, 4 * page + 4));
		}
	}

	@Test
	public void startReportsTheAdapterAndDispatchesTagsWhileResumed()
	{
		// The status follows the adapter live: disabling it changes the answer without any new
		// lifecycle call.
		assertEquals(DefineNFC.DriveStatus.NFC_ON, activity.GetDriveStatus());
		adapter.setEnabled(false);
		assertEquals(DefineNFC.DriveStatus.NFC_OFF, activity.GetDriveStatus());

		assertSame(activity, adapter.getEnabledActivity());
		// While resumed, the activity is the adapter's dispatch target, filtering on
		// TAG_DISCOVERED with an NfcF tech list; pausing hands it back.
		assertEquals(NfcAdapter.ACTION_TAG_DISCOVERED, adapter.getFilters()[0].getAction(0));
		assertArrayEquals(new String[][] {{NfcF.class.getName()}}, adapter.getTechLists());
		controller.pause();
		assertSame(activity, adapter.getDisabledActivity());
	}

	@Test
	public void writeStoresTheTextPaddedWithSpaces() throws IOException
	{
		activity.SetWriteTag("HELLO");
		scan(DefineNFC.NFC_Operational.WRITE);

		// A Unity message is four digits and then text; the tests show 0000 for read, 0001 for
		// write and 0002 for clear.
		assertEquals(Arrays.asList("NFC.OnNfc: 0001Write NFC Tag Success"), unity());
		// "HELLO" comes back followed by 43 spaces, so the activity pads with spaces instead of
		// leaving the card's zero bytes.
		assertEquals(String.format("%-48s", "HELLO"), new String(pages(), StandardCharsets.US_ASCII));
	}

	@Test
	public void readSendsTheTwelvePages() throws IOException
	{
		String text = String.format("%-48s", "Read me, Unity");
		put(text.getBytes(StandardCharsets.US_ASCII));
		scan(DefineNFC.NFC_Operational.READ);

		assertEquals(Arrays.asList("NFC.OnNfc: 0000" + text), unity());
		assertEquals(text, activity.GetReadTag());
	}

	@Test
	public void clearLeavesSpaces() throws IOException
	{
		put("Some text to be cleared".getBytes(StandardCharsets.US_ASCII));
		scan(DefineNFC.NFC_Operational.CLEAR);
		scan(DefineNFC.NFC_Operational.READ);

		// The clear reports 0002, and the next read returns 48 spaces, not zeros.
		assertEquals(Arrays.asList("NFC.OnNfc: 0002Clear NFC Tag Success", "NFC.OnNfc: 0000" + SPACES), unity());
	}

	@Test
	public void utf8TextWrittenByAnotherDeviceReadsUnchanged() throws IOException
	{
		// The text is padded to 44 characters: the two Hangul syllables take three UTF-8 bytes
		// each, so 2 × 3 + 42 one-byte characters = 48 bytes, the whole user area.
		String text = String.format("%-44s", "한글 NFC");
		put(text.getBytes(StandardCharsets.UTF_8));
		activity.SetCodingType(DefineNFC.CodingType.UTF_8);
		scan(DefineNFC.NFC_Operational.READ);

		assertEquals(text, activity.GetReadTag());
	}

	@Test
	public void beamMessageIsBuiltAndLoggedOnArrival()
	{
		// Calls the registered push callback directly to get the message the activity would beam;
		// it accepts a null event.
		NdefRecord record = adapter.getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0];
		assertEquals(NdefRecord.TNF_MIME_MEDIA, record.getTnf());
		assertEquals("application/vnd.com.example.android.beam", new String(record.getType(), StandardCharsets.US_ASCII));
		String payload = new String(record.getPayload(), StandardCharsets.US_ASCII);
		assertTrue(payload, payload.startsWith("Beam me up, Android!\n\nBeam Time: "));

		Intent beam = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
		Robolectric.buildActivity(EgActivity.class, beam).setup();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(NFC_Mgr.LOGTAG);
		assertEquals(payload, logs.get(logs.size() - 1).msg);
	}

	@Test
	public void textLongerThan48CharactersIsCut() throws IOException
	{
		// The text has 62 characters; only the first 48, through "L", fit in pages 4 to 15.
		String text = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		activity.SetWriteTag(text);
		scan(DefineNFC.NFC_Operational.WRITE);

		assertEquals(text.substring(0, 48), new String(pages(), StandardCharsets.US_ASCII));
	}

	@Test
	public void cardTakenAwaySendsEachCommandWithOnlyTheIOException()
	{
		card.remove();
		// Operations 0, 1 and 2 each still report their own code (0000, 0001, 0002), followed only
		// by the IOException text.
		for (int operational = 0; operational < 3; operational++)
		{
			scan(operational);
		}

		assertEquals(Arrays.asList("NFC.OnNfc: 0000IOException: Tag was lost.",
				"NFC.OnNfc: 0001IOException: Tag was lost.", "NFC.OnNfc: 0002IOException: Tag was lost."), unity());
	}

	@Test
	public void nothingIsSentForAnotherCardNoTagAnUnknownOperationOrWhileNfcIsOff()
	{
		// This FeliCa tag has no Ultralight technology; even though the dispatch tech list names
		// NfcF, no operation sends a message for it.
		Tag felica = Tag.createMockTag(new byte[] {1}, new int[] {TagTechnology.NFC_F}, new Bundle[] {new Bundle()}, 0);
		for (int operational = 0; operational < 3; operational++)
		{
			scan(operational, felica);
		}
		scan(7);
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		adapter.setEnabled(false);
		scan(DefineNFC.NFC_Operational.READ);

		assertEquals(new ArrayList<String>(), unity());
	}

	@Test
	public void withoutNfcTheActivityStillRunsAndWithoutAnActivityTheManagerIsNotInitialised()
	{
		// Passing null as the first argument leaves IsInit false.
		assertFalse(new NFC_Mgr(null, activity).IsInit);
		ShadowNfcAdapter.setNfcHardwareExists(false);
		// Pause and resume also run, so those lifecycle steps must cope with the missing adapter.
		EgActivity withoutNfc = Robolectric.buildActivity(EgActivity.class).setup().pause().resume().get();
		assertEquals(DefineNFC.DriveStatus.DEVICE_NOT_SUPPOR_NFC, withoutNfc.GetDriveStatus());
	}
}
