/*
 * Shows modal prompts on an Activity: plain alerts whose single 确定 button only dismisses, an alert
 * that runs a Runnable after dismissing, and two-button ConfirmDialog prompts that report the
 * choice to a listener or a Runnable. Every method casts ctx to Activity and skips showing when
 * that Activity is finishing.
 */
package com.solvevan.pinche.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solvevan.pinche.dialog.ConfirmDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;

public class DialogUtils {

	public static void createAlertDialog(Context ctx, String title, String msg) {
		// ctx must be an Activity; any other Context fails this cast with ClassCastException.
		if (!((Activity) ctx).isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(ctx).setCancelable(true).setTitle(title).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
	}

	public static void createAlertDialog(Context ctx, String msg) {
		if (!((Activity) ctx).isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(ctx).setCancelable(true).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
	}
	
	public static void createSureAlertDialog(Context ctx, String msg, final Runnable command) {
		if (!((Activity) ctx).isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(ctx).setCancelable(true).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog closes before command runs; a null command just closes it.
					dialog.dismiss();
					if(command != null){
						command.run();
					}
				}
			}).create();
			dialog.show();
		}
	}

	public static void createAlertDialog(Context ctx, String msg, String bt1, String btn2, IDialogListener listener) {
		if (!((Activity) ctx).isFinishing()) {
			ConfirmDialog dialog = new ConfirmDialog(ctx, "", msg, bt1, btn2, listener);
			dialog.show();
		}
	}

	public static void createAlertDialog(Context ctx, String msg, final Runnable command) {
		if (!((Activity) ctx).isFinishing()) {
			ConfirmDialog dialog = new ConfirmDialog(ctx, "", msg, new IDialogListener() {
				@Override
				public void onSelect(Context ctx, IDialogEvent event, Object... params) {
					// Cancel does nothing; command runs only on the SURE event, and without a null
					// check, so it must be non-null.
					if (IDialogEvent.CANCEL == event) {

					} else if (IDialogEvent.SURE == event) {
						command.run();
					}
				}
			});
			dialog.show();
		}
	}

}
