// Stand-in for Unity's UnityPlayer (not served): holds currentActivity and prints each UnitySendMessage as one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String obj, String method, String message) {
		System.out.println("UnitySendMessage " + obj + " " + method + " " + message);
	}
}
