// Stand-in for Unity's com.unity3d.player.UnityPlayer, which a Unity game supplies at run time.
// It holds only the two members this plug-in uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * Writes what the game object would receive to the log under the tag "Unity", for example
	 * "NFC.OnNfc: 0001Write NFC Tag Success".
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
