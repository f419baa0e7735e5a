package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;

/**
 * The maintenance notice (PPImpl.setBannerAllert): title, body and period from the server; closing it tells the game.
 */
public class PPInspectionDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		new AlertDialog.Builder(this).setTitle(extras.getString("title"))
				.setMessage(extras.getString("body") + "\n" + extras.getString("startDt") + " ~ " + extras.getString("endDt"))
				.setCancelable(false)
				.setPositiveButton(R.string.pp_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONManager.invokOnInspection("Y", "Y", extras.getString("startDt"), extras.getString("endDt"),
								extras.getString("title"), extras.getString("body"));
						finish();
					}
				}).show();
	}
}
