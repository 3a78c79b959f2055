// Stand-in for a MIFARE Ultralight card held to the device (the card is hardware). Its Tag answers
// the card's READ and WRITE commands from 16 pages of 4 bytes kept in memory.
package stubs.nfc;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MifareUltralightCard implements InvocationHandler
{
	private static final int PAGE_COUNT = 16;
	private static final int PAGE_SIZE = 4;

	/**
	 * All 64 bytes start at zero, so pages 0 to 2 do not hold the serial number the way a real
	 * card's do.
	 */
	private final byte[] memory = new byte[PAGE_COUNT * PAGE_SIZE];
	private final Tag tag;
	private boolean inField = true;

	public MifareUltralightCard()
	{
		// SAK 0 and a UID starting with NXP's 0x04 make MifareUltralight.get take the tag.
		Bundle nfcA = new Bundle();
		nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
		nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class}, this);
		tag = new Tag(new byte[] {0x04, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC},
				new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
				new Bundle[] {nfcA, new Bundle()}, 1, 0, service);
		// Robolectric's BasicTagTechnology.connect() never reaches the tag service, so the card
		// connects its tag to MifareUltralight itself.
		tag.setConnectedTechnology(TagTechnology.MIFARE_ULTRALIGHT);
	}

	public Tag getTag()
	{
		return tag;
	}

	/** Takes the card out of the field: from then on every command answers tag lost. */
	public void remove()
	{
		inField = false;
	}

	/** The tag service: the framework calls isTagUpToDate, then transceive for each command. */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		if (method.getName().equals("isTagUpToDate"))
		{
			return true;
		}
		if (!method.getName().equals("transceive"))
		{
			throw new UnsupportedOperationException(method.getName());
		}
		if (!inField)
		{
			return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
		}
		byte[] command = (byte[]) args[1];
		int page = command.length > 1 ? command[1] & 0xFF : PAGE_COUNT;
		if (command[0] == 0x30 && command.length == 2 && page < PAGE_COUNT)
		{
			// READ answers four pages, wrapping past the last page to page 0.
			byte[] data = new byte[4 * PAGE_SIZE];
			for (int i = 0; i < data.length; i++)
			{
				data[i] = memory[(page * PAGE_SIZE + i) % memory.length];
			}
			return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data);
		}
		if (command[0] == (byte) 0xA2 && command.length == 2 + PAGE_SIZE && page < PAGE_COUNT)
		{
			// Any page is written here, pages 0 to 3 included, whereas a real card keeps its
			// serial-number pages read-only and ORs bits into page 3.
			System.arraycopy(command, 2, memory, page * PAGE_SIZE, PAGE_SIZE);
			return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[] {0x0A});
		}
		return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
	}
}
