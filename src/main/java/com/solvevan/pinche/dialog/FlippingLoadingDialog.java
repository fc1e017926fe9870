package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.solvevan.pinche.R;

/**
 * 请求数据时显示的加载框。
 * Every activity builds one in onCreate, so the layout is inflated only when it is first shown;
 * a text set before that is applied then.
 */
public class FlippingLoadingDialog extends BaseDialog {

	private String text;
	private TextView loadingTextTv;

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.BaseDialog);
		this.text = text;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_flipping_loading_diloag);
		loadingTextTv = (TextView) findViewById(R.id.loadingdialog_htv_text);
		loadingTextTv.setText(text);
	}

	public void setText(String text) {
		this.text = text;
		if (loadingTextTv != null) {
			loadingTextTv.setText(text);
		}
	}
}
