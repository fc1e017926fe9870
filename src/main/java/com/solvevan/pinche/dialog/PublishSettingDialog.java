/*
 * Collects publish settings: one distance and four independent match conditions that all start on.
 * The distance is either a preset of 500, 1000 or 1500 or a larger value chosen from a wheel
 * picker. Each condition's state is held twice, as the "sel" tag on its image and in flags, and
 * every toggle route ends in that image's click handler so the two stay equal. Distance views
 * restyle the group through ViewPaddingUtils and set distance. Confirm hands distance and flags to
 * the listener, while reset restores 1000 and turns all conditions on.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.ViewPaddingUtils;

import java.util.Arrays;

public class PublishSettingDialog extends BaseDialog {

	ImageView img1, img2, img3, img4;
	Button flagBtn1, flagBtn2, flagBtn3, flagBtn4;
	TextView distance500Tv, distance1000Tv, distance1500Tv, distanceOtherTv;

	/**
	 * These are condition labels, used only when type is "2"; other types keep the layout's own
	 * text.
	 */
	String[] rolesDesc = { "我的起点在司机起点附近", "我的终点在司机终点附近", "我的起点在司机路线沿途附近", "我的终点在司机路线沿途附近" };

	int distance = 1000;
	/**
	 * Holds the last wheel value above 1500, which is put back into distance when the other view
	 * is tapped; it stays 0 until one is picked.
	 */
	int otherDistance = 0;// 保存之前

	/**
	 * Indices 0 to 3 follow img1 to img4, and true means the condition is on.
	 */
	boolean[] flags = new boolean[4];

	private IDialogListener listener;
	String type;

	public PublishSettingDialog(Context context, int theme) {
		super(context, theme);
	}

	public PublishSettingDialog(Context ctx, String type, IDialogListener listener) {
		super(ctx);
		this.listener = listener;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_publish_setting);
		// 默认全部选上
		Arrays.fill(flags, true);
		// flags is filled just above and fillContent marks every image checked, so state and
		// drawing agree before any tap.
		initView();
		initEvent();
		fillContent();
	}

	public void fillContent() {
		img1.setTag("sel");
		img1.setImageResource(R.drawable.sns_shoot_select_checked);
		img2.setTag("sel");
		img2.setImageResource(R.drawable.sns_shoot_select_checked);
		img3.setTag("sel");
		img3.setImageResource(R.drawable.sns_shoot_select_checked);
		img4.setTag("sel");
		img4.setImageResource(R.drawable.sns_shoot_select_checked);
		if ("2".equals(type)) {
			flagBtn1.setText(rolesDesc[0]);
			flagBtn2.setText(rolesDesc[1]);
			flagBtn3.setText(rolesDesc[2]);
			flagBtn4.setText(rolesDesc[3]);
		}
	}

	public void initView() {
		img1 = (ImageView) findViewById(R.id.flag1_checkimg);
		img2 = (ImageView) findViewById(R.id.flag2_checkimg);
		img3 = (ImageView) findViewById(R.id.flag3_checkimg);
		img4 = (ImageView) findViewById(R.id.flag4_checkimg);
		flagBtn1 = (Button) findViewById(R.id.flag1_btn);
		flagBtn2 = (Button) findViewById(R.id.flag2_btn);
		flagBtn3 = (Button) findViewById(R.id.flag3_btn);
		flagBtn4 = (Button) findViewById(R.id.flag4_btn);

		distance500Tv = (TextView) findViewById(R.id.nearby_500m_tv);
		distance1000Tv = (TextView) findViewById(R.id.nearby_1000m_tv);
		distance1500Tv = (TextView) findViewById(R.id.nearby_1500m_tv);
		distanceOtherTv = (TextView) findViewById(R.id.nearby_other_tv);

	}

	public void initEvent() {

		// 重置按钮
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distance = 1000;
				// The click restyles the 1000 view and sets 1000 again. distanceOtherTv keeps its
				// visibility and otherDistance keeps its value.
				distance1000Tv.performClick();
				Arrays.fill(flags, true);
				img1.setTag("sel");
				img1.setImageResource(R.drawable.sns_shoot_select_checked);
				img2.setTag("sel");
				img2.setImageResource(R.drawable.sns_shoot_select_checked);
				img3.setTag("sel");
				img3.setImageResource(R.drawable.sns_shoot_select_checked);
				img4.setTag("sel");
				img4.setImageResource(R.drawable.sns_shoot_select_checked);
			}
		});

		// 距离
		distance500Tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped view is passed first, followed by all four distance views.
				ViewPaddingUtils.setSelectViewStyle2(distance500Tv, distance500Tv, distance1000Tv, distance1500Tv,
						distanceOtherTv);
				distance = 500;
			}
		});

		distance1000Tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(distance1000Tv, distance500Tv, distance1000Tv, distance1500Tv,
						distanceOtherTv);
				distance = 1000;
			}
		});

		distance1500Tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(distance1500Tv, distance500Tv, distance1000Tv, distance1500Tv,
						distanceOtherTv);
				distance = 1500;
			}
		});

		distanceOtherTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewPaddingUtils.setSelectViewStyle2(distanceOtherTv, distance500Tv, distance1000Tv, distance1500Tv,
						distanceOtherTv);
				distance = otherDistance;
			}
		});

		// 角色集合

		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) img1.getTag();
				// The tag is read before it changes. "sel" means on, so the flag becomes false and
				// the tag is cleared; a null tag turns the flag true and sets "sel". Either way
				// flags[0] ends equal to the new drawing.
				flags[0] = !"sel".equals(tag);

				if ("sel".equals(tag)) {
					img1.setTag(null);
					img1.setImageResource(R.drawable.sns_shoot_select_normal);
				} else {
					img1.setTag("sel");
					img1.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) img2.getTag();
				flags[1] = !"sel".equals(tag);

				if ("sel".equals(tag)) {
					img2.setTag(null);
					img2.setImageResource(R.drawable.sns_shoot_select_normal);
				} else {
					img2.setTag("sel");
					img2.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});

		img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) img3.getTag();
				flags[2] = !"sel".equals(tag);

				if ("sel".equals(tag)) {
					img3.setTag(null);
					img3.setImageResource(R.drawable.sns_shoot_select_normal);
				} else {
					img3.setTag("sel");
					img3.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});

		img4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) img4.getTag();
				flags[3] = !"sel".equals(tag);

				if ("sel".equals(tag)) {
					img4.setTag(null);
					img4.setImageResource(R.drawable.sns_shoot_select_normal);
				} else {
					img4.setTag("sel");
					img4.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});

		// Label buttons delegate to their image's click, so the toggle logic lives only in the
		// image handlers.
		findViewById(R.id.flag1_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img1.performClick();
			}
		});

		findViewById(R.id.flag2_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img2.performClick();
			}
		});

		findViewById(R.id.flag3_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img3.performClick();
			}
		});

		findViewById(R.id.flag4_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img4.performClick();
			}
		});

		findViewById(R.id.diy_setting_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示MILES_DESC
				int index = Arrays.binarySearch(MILES_VALUES, distance);
				// binarySearch gives a real index only if MILES_VALUES is sorted ascending. It
				// returns a negative number when distance is not in it, such as 0 taken from the
				// other view before any pick.
				ChooseWheelDialog dialog = new ChooseWheelDialog(getContext(), MILES_DESC, index, new IDialogListener() {

					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.SURE == event) {
							// The picker's second parameter is read as the chosen index into
							// MILES_VALUES and MILES_DESC.
							int index = (Integer) params[1];
							distance = BaseDialog.MILES_VALUES[index];
							// A value above 1500 is shown on the other view and selected through
							// it. Picking 2000, say, stores 2000 in otherDistance, and the click
							// then sets distance to 2000 again. Otherwise the other view is hidden
							// and the matching preset is clicked. A value at or below 1500 that is
							// none of the three keeps distance but restyles nothing.
							if (distance > 1500) {
								otherDistance = distance;
								distanceOtherTv.setVisibility(View.VISIBLE);
								distanceOtherTv.setText(MILES_DESC[index]);
								distanceOtherTv.performClick();
							} else {
								distanceOtherTv.setVisibility(View.GONE);
								if (distance == 500) {
									distance500Tv.performClick();
								} else if (distance == 1000) {
									distance1000Tv.performClick();
								} else if (distance == 1500) {
									distance1500Tv.performClick();
								}
							}
						}
					}
				});
				dialog.show();
			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the dialog stays open. The listener gets the dialog's own
				// flags array, not a copy, so later toggles would change what it holds.
				if (listener != null) {
					dismiss();
					listener.onSelect(getContext(), IDialogEvent.SURE, distance, flags);
				}
			}
		});
	}
}
