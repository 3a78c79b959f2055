/*
 * Holds the integer and string constants NFC_Mgr uses for device status, the operation to run on a
 * tag, message command codes and charset names.
 */
package com.TorriMex.NFC;

public class DefineNFC
{
	public class DriveStatus
	{
		public final static int DEVICE_NOT_SUPPOR_NFC = 0; // 0. 이 장치는 NFC를 지원하지 않습니다
		public final static int NFC_OFF = 1; // 1. NFC가 해제되어 있습니다
		public final static int NFC_ON = 2; // 2. NFC 사용할수 있습니다
	}

	public class ReceivingMsgCommand
	{
		public final static int TAG_READ = 0;
		public final static int TAG_WRITE = 1;
		public final static int TAG_CLEAR = 2;
		public final static int JAR_ERROR = 0xFF;
	}

	public class ReceivingMsgData
	{
		/**
		 * Width of the zero-padded command prefix that sendPushNotification puts before each
		 * message, e.g. TAG_CLEAR becomes "0002".
		 */
		public final static int COMMAND_LENGTH = 4;
	}

	public class CodingType
	{
		public final static String US_ASCII = "US-ASCII";
		public final static String UTF_8 = "UTF-8";
	}

	public class NFC_Operational
	{
		public final static int READ = 0;
		public final static int WRITE = 1;
		public final static int CLEAR = 2;
	}
}
