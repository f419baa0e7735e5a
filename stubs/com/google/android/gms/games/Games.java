// Stand-in for play-services-games' Games (not served): its API connects only while a Google account is signed in (GoogleSignIn's test hook), else fails with SIGN_IN_REQUIRED.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;

public final class Games {
	public static final Api<GamesOptions> API = new Api<>("Games.API", new Api.AbstractClientBuilder<GamesApiClient, GamesOptions>() {
		@Override
		public GamesApiClient buildClient(Context context, Looper looper, ClientSettings settings, GamesOptions options,
				GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
			return new GamesApiClient(context, new Handler(looper), callbacks);
		}
	}, new Api.ClientKey<GamesApiClient>());
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient(account);
	}

	public static void signOut(GoogleApiClient client) {
	}

	public static final class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return getCurrentPlayer(client).getPlayerId();
		}

		public static Player getCurrentPlayer(GoogleApiClient client) {
			return PlayersClient.playerOf(GoogleSignIn.getLastSignedInAccount(client.getContext()));
		}
	}

	public static final class GamesOptions implements Api.ApiOptions.Optional {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setShowConnectingPopup(boolean show) { return this; }

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}
}
