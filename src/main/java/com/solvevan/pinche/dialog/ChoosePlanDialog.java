/*
 * Lists the given `TPlan` results in a dialog. Tapping a row closes the dialog and hands that plan
 * to the listener. `MyAdapter` reads straight from `results` and fills each row with the time, the
 * start and end addresses, the seat count, the distance, then either the price or an unpaid icon,
 * and finally the user's name and avatar. The seat wording, the price lookup and the icon choice
 * all depend on `searchType`.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

public class ChoosePlanDialog extends BaseDialog {
	ArrayList<TPlan> results = null;
	String rmbunit = "";
	ListView chooseListView = null;
	MyAdapter adapter = null;
	LayoutInflater layoutInflater;
	IDialogListener listener;
	PRoleType searchType;

	/**
	 * This constructor leaves `results`, `listener` and `layoutInflater` null, so the list shows
	 * no rows.
	 */
	public ChoosePlanDialog(Context context, int theme) {
		super(context, theme);
	}

	public ChoosePlanDialog(Context context, ArrayList<TPlan> results,PRoleType type,
			IDialogListener listener) {
		super(context);
		this.results = results;
		// The inflater is captured here because `getView` uses it for every new row.
		this.layoutInflater = getLayoutInflater();
		this.listener = listener;
		this.searchType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_choose);
		// The currency prefix is resolved before the list is filled, since `getView` puts it in
		// front of each price.
		rmbunit = getContext().getResources().getString(R.string.comm_rmb_unit);
		initViews();
		initEvents();
		fillContent();
	}

	public void initViews() {
		chooseListView = (ListView) findViewById(R.id.choose_listview);
		adapter = new MyAdapter();
		chooseListView.setAdapter(adapter);

	}

	public void initEvents() {
		chooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// `position` indexes `results` directly, because the adapter's rows map one-to-one
				// onto that list.
				dismiss();
				if (listener != null) {
					listener.onSelect(getContext(), IDialogEvent.SURE,
							results.get(position));
				}
			}
		});
	}

	public void fillContent() {

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null `results` gives an empty list instead of an error.
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the plan, so code that needs the plan reads `results`
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TPlan t = results.get(position);
			final ViewHolder holder;
			// New rows are inflated once, and their child views are cached in a holder stored as
			// the view's tag. Recycled rows reuse that holder. Because a recycled row keeps its
			// old content, every field is set again below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.dialog_pinche_item, null);

				holder = new ViewHolder();
				holder.payFlagImg = (ImageView) convertView
						.findViewById(R.id.pay_flag_img);
				holder.userHead = (ImageView) convertView
						.findViewById(R.id.user_head_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.username_tv);
				holder.price = (TextView) convertView
						.findViewById(R.id.price_tv);
				holder.starttime = (TextView) convertView
						.findViewById(R.id.starttime_tv);
				holder.startpt = (TextView) convertView
						.findViewById(R.id.startpt_tv);
				holder.endpt = (TextView) convertView
						.findViewById(R.id.endpt_tv);
				holder.sitpositionTv = (TextView) convertView.findViewById(R.id.sitposition_tv);
				holder.seatNum = (TextView) convertView
						.findViewById(R.id.seatnum_tv);
				holder.takeMilesTv = (TextView) convertView
						.findViewById(R.id.takemiles_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The time shown is the plan date, with " HH:mm" added only when both the earliest
			// hour and minute are non-blank, e.g. "date 07:30". `String.valueOf` turns a null date
			// into "null" rather than letting `StringBuilder` throw.
			String startdate = t.plandatestr;
			if (StringUtils.isNotBlank(t.earlisthour)
					&& StringUtils.isNotBlank(t.earlistminute)) {
				String starttime = new StringBuilder(t.earlisthour)
						.append(":").append(t.earlistminute).toString();
				startdate = new StringBuilder(String.valueOf(startdate)).append(" ")
						.append(starttime).toString();
			}
			holder.starttime.setText("时间:"+startdate);
			holder.startpt.setText("起点:"+t.startaddr);
			holder.endpt.setText("终点:"+t.destinationaddr);
			
			// `DRIVER` and `PASSENGERSAME` get the "seats needed" label. Every other type gets
			// "seats offered".
			if (searchType == PRoleType.DRIVER) {
				holder.sitpositionTv.setText("需要座位:");
			} else if(searchType == PRoleType.PASSENGERSAME){
				
				holder.sitpositionTv.setText("需要座位:");
			}else {
				holder.sitpositionTv.setText("提供座位:");
			}
			holder.seatNum.setText(t.getSeatNum(searchType));
			
			
			// The distance text is cleared when it is missing, so a recycled row does not show the
			// previous plan's distance.
			if (t.takemiles != null) {
				String takemileStr = MilesUtils.getMilesShort(t.takemiles);
				holder.takeMilesTv.setText(takemileStr);
			} else {
				holder.takeMilesTv.setText("");
			}
			String price = t.getPrice(searchType);
			// A blank price or "0" counts as unpriced. The price is hidden and a role-based icon
			// is shown. For types other than the three checked, the icon image is left unchanged.
			if (StringUtils.isNotBlank(price) && !"0".equals(price)) {
				holder.price.setText(new StringBuilder(rmbunit).append(price)
						.toString());
				holder.price.setVisibility(View.VISIBLE);
				
				holder.payFlagImg.setVisibility(View.GONE);
			} else {
				holder.price.setVisibility(View.GONE);
				if (searchType == PRoleType.DRIVER) {
					holder.payFlagImg
							.setImageResource(R.drawable.icon_passenger_unpay);
				} else if (searchType == PRoleType.PASSENGER) {
					holder.payFlagImg
							.setImageResource(R.drawable.icon_driver_unpay);
				} else if (searchType == PRoleType.PASSENGERSAME){
					holder.payFlagImg
							.setImageResource(R.drawable.icon_passenger_unpay);
				}
				holder.payFlagImg.setVisibility(View.VISIBLE);
			}

			// Group rides show a fixed group label and the default head, with no user photo.
			if ("1".equals(t.combineflag)) {// 多人同乘
				holder.name.setText("多人拼车");
				holder.userHead.setImageResource(R.drawable.default_head);
			} else {
				// The name and head are reset before filling, so a recycled row never keeps the
				// previous user.
				holder.userHead.setImageResource(R.drawable.default_head);
				holder.name.setText("");
				if (t.planuser != null) {
					holder.name.setText(t.planuser.nickname);
					// A gender-based placeholder is set first. `FillImageFactory` is then given
					// the photo path and user id for this view.
					if(t.planuser.isMale()){
						holder.userHead.setImageResource(R.drawable.icon_default_head_male);
					}else if(t.planuser.isFemale()){
						holder.userHead.setImageResource(R.drawable.icon_default_head_female);
					}
					FillImageFactory.fillImageView(holder.userHead, t.planuser.userphotopath,t.planuser.id);
				}
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so `findViewById` runs only when a row is first inflated.
		 */
		class ViewHolder {
			ImageView payFlagImg;

			ImageView userHead;

			TextView name;
			TextView price;
			
			TextView starttime;
			TextView startpt;
			TextView endpt;
			TextView sitpositionTv;
			TextView seatNum;
			TextView takeMilesTv;
		}
	}
}
