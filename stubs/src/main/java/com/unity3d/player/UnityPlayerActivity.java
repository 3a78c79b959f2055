// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity, which a Unity game supplies at run
// time. Like Unity's player, it makes itself UnityPlayer.currentActivity when it starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unity's activity also builds and shows a player view; this one doesn't.
		UnityPlayer.currentActivity = this;
	}
}
