// Stand-in for the Games API's connection (not served): connects while GoogleSignIn has an account, else reports SIGN_IN_REQUIRED with the sign-in screen as its resolution (an intent nothing handles here).
package com.google.android.gms.games;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

class GamesApiClient implements Api.Client {
	private final Context context;
	private final Handler handler;
	private final GoogleApiClient.ConnectionCallbacks callbacks;
	private boolean connected;

	GamesApiClient(Context context, Handler handler, GoogleApiClient.ConnectionCallbacks callbacks) {
		this.context = context;
		this.handler = handler;
		this.callbacks = callbacks;
	}

	public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
		if (GoogleSignIn.getLastSignedInAccount(context) == null) {
			PendingIntent signIn = PendingIntent.getActivity(context, 0, new Intent("com.google.android.gms.games.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
			handler.post(() -> progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn)));
			return;
		}
		connected = true;
		handler.post(() -> {
			progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
			callbacks.onConnected(null);
		});
	}

	public void disconnect() { connected = false; }
	public void disconnect(String reason) { connected = false; }
	public boolean isConnected() { return connected; }
	public boolean isConnecting() { return false; }
	public boolean requiresSignIn() { return false; }
	public boolean requiresAccount() { return false; }
	public boolean requiresGooglePlayServices() { return false; }
	public boolean providesSignIn() { return false; }
	public int getMinApkVersion() { return 0; }
	public Intent getSignInIntent() { return null; }
	public IBinder getServiceBrokerBinder() { return null; }
	public String getEndpointPackageName() { return context.getPackageName(); }
	public String getLastDisconnectMessage() { return null; }
	public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
	public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
	public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
	public Feature[] getAvailableFeatures() { return new Feature[0]; }
	public Feature[] getRequiredFeatures() { return new Feature[0]; }
}
