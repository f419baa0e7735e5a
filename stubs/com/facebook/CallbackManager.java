// Stand-in for Facebook's CallbackManager (not served): the stand-in login answers its callback directly, so activity results are not used.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
