package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.ui.R;

/**
 * A screen that loads its data: shows the loading dialog meanwhile, and on an error opens PPError,
 * whose reload button comes back here to load again.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {
	/** PPError's result when its reload button is pressed */
	static final int RESULT_RELOAD = 1123888;

	private Dialog loadingDialog;

	protected void showLoadingSplash() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.pp_dialog_full_loading_2);
			loadingDialog.setContentView(R.layout.pp_diag_loading);
		}
		loadingDialog.show();
	}

	protected void stopLoadingSplash() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void reloadData() {
	}

	public void gotoError(Throwable t) {
		stopLoadingSplash();
		Intent intent = new Intent(this, PPError.class);
		intent.putExtra("ERROR_TYPE", t == null ? PPError.ERROR_TYPE_UNKNOWN : t.getClass().getName());
		startActivityForResult(intent, RESULT_RELOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_RELOAD) {
			reloadData();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
