/*
 * Shows a three-way choice, indices 0 to 2, each drawn as a check image with a tappable panel and
 * button, and keeps the current index in selectType. onCreate binds the views, wires the clicks,
 * relabels for non-drivers and then draws the starting check. Every tap goes through
 * selectItemIndex, so the images and selectType change together. Confirm reports SURE with
 * selectType and reset reports CANCEL, and both dismiss the dialog first.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.PRoleType;

/**
 * 弹出选择对话框
 */
public class PincheWindow extends BaseDialog {

	

	/** 采用标签的方式选择 ,全部 乘客 司机 */

	ImageView checkImg0;
	ImageView checkImg1;
	ImageView checkImg2;
	Button flagBtn0;
	Button flagBtn1;
	Button flagBtn2;

	PRoleType role;
	int selectType;
	IDialogListener listener;

	/**
	 * A passenger starting at 0 is moved to 1. This is because fillContent hides all_panel, the
	 * row for index 0, for every role other than DRIVER.
	 */
	public PincheWindow(Context ctx, PRoleType role, int selectType, IDialogListener listener) {
		super(ctx);
		this.role = role;
		this.selectType = selectType;
		// 乘客 :1 显示: 找乘客 ， 找司机
		// 司机 : 显示: 找 全部 ， 乘客 ,司机
		if (role == PRoleType.PASSENGER && selectType == 0) {
			this.selectType = 1;
		}
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_query);
		// initViews must run first, since the next three calls dereference the fields it sets.
		// selectItemIndex runs last so that the starting choice is drawn.
		initViews();
		initEvents();
		fillContent();
		selectItemIndex(selectType);
	}


	public void initViews() {
		checkImg0 = (ImageView) findViewById(R.id.flag0_checkimg);
		checkImg1 = (ImageView) findViewById(R.id.flag1_checkimg);
		checkImg2 = (ImageView) findViewById(R.id.flag2_checkimg);
		flagBtn0 = (Button) findViewById(R.id.flag0_btn);
		flagBtn1 = (Button) findViewById(R.id.flag1_btn);
		flagBtn2 = (Button) findViewById(R.id.flag2_btn);
	}


	public void fillContent() {
		if (role != PRoleType.DRIVER) {
			flagBtn1.setText(R.string.passenger_find_driver);
			flagBtn2.setText(R.string.passenger_find_passenger);
			findViewById(R.id.all_panel).setVisibility(View.GONE);
		}
	}

	
	/**
	 * Resetting all three images first leaves at most one checked. An index outside 0 to 2 checks
	 * none, but it is still stored and later reported on confirm.
	 */
	public void selectItemIndex(int index) {
		checkImg0.setImageResource(R.drawable.sns_shoot_select_normal);
		checkImg1.setImageResource(R.drawable.sns_shoot_select_normal);
		checkImg2.setImageResource(R.drawable.sns_shoot_select_normal);

		if (index == 0) {
			checkImg0.setImageResource(R.drawable.sns_shoot_select_checked);
		} else if (index == 1) {
			checkImg1.setImageResource(R.drawable.sns_shoot_select_checked);
		} else if (index == 2) {
			checkImg2.setImageResource(R.drawable.sns_shoot_select_checked);
		}
		selectType = index;
	}

	
	public void initEvents() {

		findViewById(R.id.all_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItemIndex(0);
			}
		});

		findViewById(R.id.flag1_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItemIndex(1);
			}
		});

		findViewById(R.id.flag2_panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItemIndex(2);
			}
		});

		flagBtn0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItemIndex(0);
			}
		});

		flagBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItemIndex(1);
			}
		});

		flagBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItemIndex(2);
			}
		});

		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onSelect(getContext(), IDialogEvent.SURE, selectType);
				}
			}
		});
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// A bare null for the Object... parameter arrives as a null params array, not
					// as an array holding null, so listeners must not index params on CANCEL.
					listener.onSelect(getContext(), IDialogEvent.CANCEL, null);
				}
			}
		});

	}

}
