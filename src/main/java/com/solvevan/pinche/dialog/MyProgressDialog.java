/*
 * Spinner progress dialog with a caller-given message that the back key cannot dismiss, so the
 * code that shows it must call dismiss itself.
 */
package com.solvevan.pinche.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class MyProgressDialog extends ProgressDialog {

	private String msg;

	public MyProgressDialog(Context context,String msg) {
		super(context);
		// msg must be stored before init, which reads it.
		this.msg = msg;
		init();
	}

	public MyProgressDialog(Context context, int theme,String msg) {
		super(context, theme);
		this.msg = msg;
		init();
	}

	public void init() {
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage(this.msg);
		this.setIndeterminate(false);
		setCancelable(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
