package com.brareno.ui.internal;

import com.brareno.unity3d.PPFacade;

/**
 * Sends an event straight to Unity's main listener, as PPFacade does.
 */
public final class UnityMessageSender {

	private UnityMessageSender() {
	}

	public static void UnityMessageToMain(String callback, String msg) {
		PPFacade.UnityMessageToMain(callback, msg);
	}
}
