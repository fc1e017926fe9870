/*
 * Shows a two-button confirmation dialog with a title and a message. Back and touches outside the
 * dialog do not close it. Each button closes the dialog and then reports `CANCEL` or `SURE` to the
 * listener, if one is set. Optional texts replace the layout's default button labels.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

public class ConfirmDialog extends BaseDialog {
	TextView tipsTv;
	TextView titleTv;

	Button sureBtn;
	Button cancelBtn;

	IDialogListener listener;
	String title;
	String msg;
	/**
	 * `btn1` labels the cancel button and `btn2` labels the sure button. When either is blank, the
	 * layout's own text is kept.
	 */
	String btn1;
	String btn2;

	public ConfirmDialog(Context context, String title, String tips,
			IDialogListener listener) {
		super(context);
		// Because the dialog is not cancelable, the usual user gestures do not close it, and it
		// closes only through its buttons or a `dismiss` call from code.
		this.setCancelable(false);
		this.listener = listener;
		this.title = title;
		this.msg = tips;
	}

	public ConfirmDialog(Context context, String title, String tips,
			String btn1, String btn2, IDialogListener listener) {
		super(context);
		this.setCancelable(false);
		this.listener = listener;
		this.btn1 = btn1;
		this.btn2 = btn2;
		this.title = title;
		this.msg = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);

		initViews();
		initEvents();
		fillContent();
	}

	public void initViews() {
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		sureBtn = (Button) findViewById(R.id.sure_btn);

		titleTv = (TextView) findViewById(R.id.title_content_tv);
		tipsTv = (TextView) findViewById(R.id.tips_content_tv);
	}

	public void fillContent() {
		// A blank title keeps the layout's default text. A blank message, by contrast, is cleared
		// to an empty string.
		if (StringUtils.isNotBlank(title)) {
			titleTv.setText(title);
		}
		if(StringUtils.isNotBlank(msg)){
			tipsTv.setText(msg);
		}else{
			tipsTv.setText("");
		}
		
		if (StringUtils.isNotBlank(btn1)) {
			cancelBtn.setText(btn1);
		}
		if (StringUtils.isNotBlank(btn2)) {
			sureBtn.setText(btn2);
		}
	}

	public void initEvents() {
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the callback, so the listener can safely
						// open another dialog.
						dismiss();
						if (listener != null) {
							listener.onSelect(getContext(),
									IDialogEvent.CANCEL);
						}
					}
				});

		findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.SURE);
						}
					}
				});

	}
}
