/*
 * Callback through which a dialog returns its event and any result values.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;

public interface IDialogListener {
	 
	void onSelect(Context context,IDialogEvent e,Object... params);

}
