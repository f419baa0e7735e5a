// Stand-in for play-services-games' PlayersClient (not served): the current player is made from the signed-in Google account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account) {
		this.account = account;
	}

	static Player playerOf(GoogleSignInAccount account) {
		return new Player("g" + account.getId(), "Player " + account.getId());
	}

	public Task<Player> getCurrentPlayer() {
		if (account == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		return Tasks.forResult(playerOf(account));
	}
}
