/*
 * Shows a dialog with a single cyclic wheel for picking one string from `items`, starting at index
 * `curItem`. On confirm, the listener gets the chosen string and its index. Cancel just closes the
 * dialog.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.widget.ArrayWheelAdapter;
import com.solvevan.pinche.widget.OnWheelChangedListener;
import com.solvevan.pinche.widget.WheelView;

public class ChooseWheelDialog extends BaseDialog {

	private IDialogListener listener;
	WheelView chooseWheel;
	public final int fontSize = 25;
	/**
	 * Index selected when the dialog opens. It has to be a valid index into `items`.
	 */
	public int curItem = 0;

	private String[] items;

	private TextView dialogTitle;

	public ChooseWheelDialog(Context context, String[] items, int curItem,
			IDialogListener listener) {
		super(context);
		this.listener = listener;
		this.items = items;
		this.curItem = curItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_wheel_item);
		initViews();
		initAdapter();
		initEvents();
	}

	public void initViews() {
		dialogTitle = (TextView) findViewById(R.id.dialog_title);

		chooseWheel = (WheelView) findViewById(R.id.choose_wheelview);
		// Three rows are visible, and the wheel wraps around from the last item back to the first.
		chooseWheel.setVisibleItems(3);
		chooseWheel.setCyclic(true);
	}

	public void initAdapter() {
		chooseWheel
				.setAdapter(new ArrayWheelAdapter<String>(items));
		chooseWheel.TEXT_SIZE = DensityUtil.sp2px(getContext(), fontSize);
		chooseWheel.setCurrentItem(curItem);
	}

	public void initEvents() {
		chooseWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the listener check, so confirm always closes it.
				dismiss();
				if (listener != null) {
					// The index is passed along with the text, so callers with duplicate strings
					// can still tell the items apart.
					int index = chooseWheel.getCurrentItem();
					String item = chooseWheel.getAdapter().getItem(
							chooseWheel.getCurrentItem());
					listener.onSelect(getContext(), IDialogEvent.SURE, item, index);
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
