/*
 * Connects Android NFC to a Unity game. The constructor gets the default adapter and registers a
 * Beam push callback, and the host then passes each scanned Tag to onIntent. onIntent runs the
 * read, write or clear chosen by SetOperational on MIFARE Ultralight pages 4 to 15, using the
 * charset from SetCodingType and, for writes, the text from SetWriteTag. Results go back through
 * sendPushNotification as a four-digit command code followed by text, sent to the object and
 * method given to SetlistenerGameObjectName.
 */
package com.TorriMex.NFC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Parcelable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.charset.Charset;

public class NFC_Mgr
{
	/**
	 * Stays null when either constructor argument is null or the device has no NFC, which
	 * GetDriveStatus reports as DEVICE_NOT_SUPPOR_NFC.
	 */
	public NfcAdapter mNfcAdapter;
	public boolean IsInit;
	private Activity mActivity;
	private Context mContext;
	private String listenerGameObjectName;
	private String ReceivingFunName;
	private String strReadTag;
	private String strWriteTag;
	/**
	 * One of the NFC_Operational values; for any other number onIntent logs an error and does
	 * nothing.
	 */
	private int m_Operational;
	public static final String LOGTAG = "NFC_Mgr";
	private String strCodingType;

	public NFC_Mgr(Activity _Activity, Context _Context)
	{
		// Defaults are set before the null checks, so an early return still leaves every field set
		// and IsInit false.
		SetDefult();

		if (_Activity == null)
		{
			Log.e(LOGTAG, "_Activity == null");
			return;
		}

		if (_Context == null)
		{
			Log.e(LOGTAG, "_Context == null");
			return;
		}

		mActivity = _Activity;
		mContext = _Context;

		mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

		// Check for available NFC Adapter
		if (mNfcAdapter == null) {
			Log.i(LOGTAG, "This device doesn't support NFC.");
			return;
		}

		// Builds the Beam payload on demand: one MIME record whose text ends with the current time
		// in milliseconds, so each push differs.
		NfcAdapter.CreateNdefMessageCallback mCreateNdefMessageCallback = new NfcAdapter.CreateNdefMessageCallback()
		{
			public NdefMessage createNdefMessage(NfcEvent event)
			{
				Log.d(LOGTAG, "createNdefMessage") ;
				String text = ("Beam me up, Android!\n\n" +
						"Beam Time: " + System.currentTimeMillis());
				return new NdefMessage(
						new NdefRecord[] { createMime(
										"application/vnd.com.example.android.beam", text.getBytes()) });
			}
		};

		//NFC 메시지를 보내기 위한 콜백객체를 등록한다.
		//이 객체 안에서 NdefMessage 객체를 리턴해야 한다.
		mNfcAdapter.setNdefPushMessageCallback(mCreateNdefMessageCallback, mActivity);

		IsInit = true;
	}

	private NdefRecord createMime(String string, byte[] bytes)
	{
		Log.d(LOGTAG, "createMime") ;
		return NdefRecord.createMime(string, bytes);
	}

	/**
	 * Entry point for a discovered tag; when GetDriveStatus is not NFC_ON the tag is ignored and
	 * no message reaches Unity.
	 */
	public void onIntent(Tag tagFromIntent)
	{
		if(GetDriveStatus() == DefineNFC.DriveStatus.NFC_ON)
		{
			if (m_Operational == DefineNFC.NFC_Operational.READ)
			{
				readTag(tagFromIntent);
			}
			else if(m_Operational == DefineNFC.NFC_Operational.WRITE)
			{
				writeTag(tagFromIntent, strWriteTag);
			}
			else if(m_Operational == DefineNFC.NFC_Operational.CLEAR)
			{
				clearTag(tagFromIntent);
			}
			else
			{
				Log.e(LOGTAG, "Operational not found Type. Type : " + m_Operational);
			}
		}
	}

	/**
	 * Reads only the first record of the first NDEF message and logs its payload decoded with the
	 * platform default charset; nothing is sent to Unity.
	 */
	public void processIntent(Intent intent)
	{
		Log.d(LOGTAG, "processIntent") ;
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		// Only one message sent during the beam
		NdefMessage msg = (NdefMessage) rawMsgs[0];

		Log.d(LOGTAG, new String(msg.getRecords()[0].getPayload()) );
	}

	private void readTag(Tag tag)
	{
		String[] techList = tag.getTechList();

		// Every tech entry is checked, and only the MIFARE Ultralight entry triggers a read.
		for (String tech : techList) {
			Log.d(LOGTAG, tech);
			if (tech.equals(MifareUltralight.class.getName()))
			{
				MifareUltralight ultralight = MifareUltralight.get(tag);
				try
				{
	 				// Cleared before connecting, so a failed read leaves only the pages read so
	 				// far and not an earlier tag's text.
	 				strReadTag = "";
					ultralight.connect();
					// readPages returns four pages per call, so i = 1, 2, 3 reads pages 4-7, 8-11
					// and 12-15, 48 bytes in all.
					for (int i = 1; i < 4; i++)
					{
						byte[] data = ultralight.readPages(i*4);
						strReadTag += new String(data, Charset.forName(strCodingType));
					}
					Log.i(LOGTAG, "readTag Success: " + strReadTag);
					sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_READ, strReadTag);
				}
				catch (IOException e)
				{
					Log.e(LOGTAG, "IOException while reading MifareUltralight message...", e);
					sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_READ, String.format("IOException: %1$s", e.getMessage()));
				}
				finally
				{
					if (ultralight != null)
					{
						try
						{
							ultralight.close();
						}
						catch (IOException e)
						{
							Log.e(LOGTAG, "Error closing tag...", e);
							// A close failure sends a second TAG_READ message after the success or
							// error message already sent.
							sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_READ, String.format("IOException: %1$s", e.getMessage()));
						}
					}
				}
			}
		}
	}

	private void writeTag(Tag tag, String WriteTag)
	{
		Log.i(LOGTAG, "writeTag: " + WriteTag);

		MifareUltralight ultralight = MifareUltralight.get(tag);

		// Other cards give null here and are passed over, as readTag does.
		if (ultralight == null)
		{
			return;
		}

		try
		{
			ultralight.connect();
			int i = 0;
			// Twelve pages of four characters each; i is the offset into WriteTag, so text beyond
			// 48 characters is not written.
			for (int PageNumber = 4; PageNumber < 16; PageNumber ++)
			{
				String sWriteTag = "    ";

				// Example with "HELLO": page 4 gets "HELL" and page 5 gets "O" padded to "O   ".
				// From page 6 on, length 5 is below i, so each page is four spaces. When length
				// equals i, the substring is empty and the pad loop adds all four spaces.
				if(WriteTag.length() >= i)
				{
					int endIndex = i+4;
					if(WriteTag.length() < endIndex)
					{
						endIndex = WriteTag.length();
					}

					sWriteTag = WriteTag.substring(i,endIndex);

					for (int j = endIndex - i; j < 4; j++)
					{
						sWriteTag += " ";
					}
				}
				else
				{
					sWriteTag = "    ";
				}

				ultralight.writePage(PageNumber, sWriteTag.getBytes(Charset.forName(strCodingType)));
				i += 4;
			}
			Log.i(LOGTAG, "Write NFC Tag  Success");
			sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_WRITE, "Write NFC Tag Success");
		}
		catch (IOException e)
		{
			Log.e(LOGTAG, "IOException while closing MifareUltralight...", e);
			sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_WRITE, String.format("IOException: %1$s", e.getMessage()));
		}
		finally
		{
			try
			{
				ultralight.close();
			}
			catch (IOException e)
			{
				Log.e(LOGTAG, "IOException while closing MifareUltralight...", e);
				sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_WRITE, String.format("IOException: %1$s", e.getMessage()));
			}
		}
	}

	private void clearTag(Tag tag)
	{
		Log.i(LOGTAG, "clearTag");

		MifareUltralight ultralight = MifareUltralight.get(tag);

		// Other cards give null here and are passed over, as readTag does.
		if (ultralight == null)
		{
			return;
		}

		try
		{
			ultralight.connect();
			// Fills the same twelve pages that writeTag uses with spaces, so a later US-ASCII read
			// returns 48 spaces.
			for (int PageNumber = 4; PageNumber < 16; PageNumber ++)
			{
				String  sWriteTag = "    ";
				ultralight.writePage(PageNumber, sWriteTag.getBytes(Charset.forName(strCodingType)));
			}
			Log.i(LOGTAG, "clear NFC Tag  Success");
			sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_CLEAR, "Clear NFC Tag Success");
		}
		catch (IOException e)
		{
			Log.e(LOGTAG, "IOException while closing MifareUltralight...", e);
			sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_CLEAR, String.format("IOException: %1$s", e.getMessage()));
		}
		finally
		{
			try
			{
				ultralight.close();
			}
			catch (IOException e)
			{
				Log.e(LOGTAG, "IOException while closing MifareUltralight...", e);
				sendPushNotification(DefineNFC.ReceivingMsgCommand.TAG_CLEAR, String.format("IOException: %1$s", e.getMessage()));
			}
		}
	}

	/**
	 * Initial state: read mode, US-ASCII text and empty Unity target names.
	 */
	private void SetDefult()
	{
		IsInit = false;
		mNfcAdapter = null;
		mActivity	= null;
		mContext	= null;
		listenerGameObjectName = "";
		ReceivingFunName = "";
		strReadTag = "";
		strWriteTag = "";
		m_Operational = DefineNFC.NFC_Operational.READ;
		strCodingType = DefineNFC.CodingType.US_ASCII;
	}

	public String GetReadTag()
	{
		return strReadTag;
	}

	/**
	 * Returns 0, 1 or 2 from DriveStatus: no adapter, adapter disabled, or ready.
	 */
	public int GetDriveStatus()
	{
		if (mNfcAdapter == null)
		{
			return DefineNFC.DriveStatus.DEVICE_NOT_SUPPOR_NFC; // 0. 이 장치는 NFC를 지원하지 않습니다
		}

		if (!mNfcAdapter.isEnabled())
		{
			return DefineNFC.DriveStatus.NFC_OFF; // 1. NFC가 해제되어 있습니다
		}
		else
		{
			return DefineNFC.DriveStatus.NFC_ON; // 2. NFC 사용할수 있습니다
		}
	}

	/**
	 * Names the Unity GameObject and method that receive every sendPushNotification message; both
	 * start empty.
	 */
	public void SetlistenerGameObjectName(String listenerGameObjName, String mReceivingFunName)
	{
		listenerGameObjectName = listenerGameObjName;
		ReceivingFunName = mReceivingFunName;
	}

	/**
	 * The name is passed to Charset.forName on every read, write and clear, so it must be a name
	 * that call accepts, such as the CodingType values.
	 */
	public void SetCodingType(String CodingType)
	{
		strCodingType = CodingType;
	}

	public void SetWriteTag(String WriteTag)
	{
		strWriteTag = WriteTag;
	}

	public void SetOperational(int _Operational)
	{
		m_Operational = _Operational;
	}

	/* Utility functions */
	public void sendPushNotification(int _Command, String _message)
	{
		// Zero-pads the code to four digits, e.g. TAG_WRITE gives "0001" and JAR_ERROR 0xFF gives
		// "0255", so a receiver can split off the first four characters.
		String sCommand = String.format("%04d", _Command);
		String MessageData = String.format("%1$s%2$s", sCommand, _message);

        Log.d(LOGTAG, "sendPushNotification - MessageData: " + MessageData);

		UnityPlayer.UnitySendMessage(listenerGameObjectName, ReceivingFunName, MessageData);
	}
}
