/*
 * A confirm-only alert dialog that shows a title and a message and has one button. The button
 * closes the dialog and then reports IDialogEvent.SURE to the listener. The texts are held in
 * fields until onCreate fills the views, so they appear only once the dialog is shown.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

public class AlertDialog extends BaseDialog {

    IDialogListener listener;

    String title;
    String msg;

    public AlertDialog(Context context, String title, String text, IDialogListener listener) {
        super(context);
        // The dialog cannot be cancelled, so the sure button is the only way to close it and reach
        // the listener.
        setCancelable(false);
        this.listener = listener;
        this.title = title;
        this.msg = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
        initViews();
        initEvents();
        fillContent();

    }

    TextView titleTv;
    TextView tipsTv;

    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title_content_tv);
        tipsTv = (TextView) findViewById(R.id.tips_content_tv);
    }

    /**
     * A blank title keeps whatever the layout shows. A blank message is set to an empty string.
     */
    public void fillContent() {
        if (StringUtils.isNotBlank(title)) {
            titleTv.setText(title);
        }
        if (StringUtils.isNotBlank(msg)) {
            tipsTv.setText(msg);
        } else {
            tipsTv.setText("");
        }
    }

    public void initEvents() {
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dismiss();
                listener.onSelect(getContext(), IDialogEvent.SURE);
            }
        });
    }

}
