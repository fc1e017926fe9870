/*
 * Shows the user's cars in a list and lets them add, edit or delete one. onCreate starts
 * LoadMycarsTask, which fetches the cars off the UI thread and swaps them into carsInfos, the list
 * MyAdapter reads directly. Add and edit open UserCarUI with request code create or edit; on
 * return with either code the list is cleared and reloaded, whatever the result code. Delete asks
 * for confirmation and then runs DeleteCarInfoTask, which on success removes that one entry
 * locally without reloading.
 */
package com.solvevan.pinche.activity.center;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.TCarinfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

public class UserPickCarUI extends BaseActivity implements IActivity {
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public final int create = 11;
	public final int edit = 12;
	
	
	LayoutInflater layoutInflater=null;
	String method ="";
	ListView list = null;
	Button rightBtn;
	MyAdapter adapter=null;
	/**
	 * LoadMycarsTask replaces the contents of this list on the UI thread once a load succeeds.
	 */
	ArrayList<TCarinfo> carsInfos = new ArrayList<TCarinfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_car);
		layoutInflater = LayoutInflater.from(this);
		initParams();
		initViews();
		initEvents();
		new LoadMycarsTask().execute();
	}
	public void initParams(){
		method = getIntent().getStringExtra("method");
	}
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("车辆信息");
		rightBtn = (Button)findViewById(R.id.button_right);
		rightBtn.setText("新增");
		rightBtn.setVisibility(View.VISIBLE);
		list = (ListView) findViewById(R.id.mycars_listview);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPickCarUI.this,UserCarUI.class);
				intent.putExtra("isnew", true);
				startActivityForResult(intent, create);
			}
		});
	}

	class LoadMycarsTask extends AsyncTask<Void, Void, Void> {
		String msg;
		String type;
		/**
		 * Filled in the background and copied into carsInfos only in onPostExecute, so the
		 * adapter's list is changed on the UI thread alone.
		 */
		ArrayList<TCarinfo> loaded = new ArrayList<TCarinfo>();
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据加载中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// On any type other than "1" the current list is kept as it is; a toast appears only
			// when the server gave a message.
			if("1".equals(type)){
				carsInfos.clear();
				carsInfos.addAll(loaded);
				adapter.notifyDataSetChanged();
			}else if(StringUtils.isNotBlank(msg)){
				Toast.makeText(UserPickCarUI.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL+"phoneapp/user/getMyAllCars.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String result = HttpPostClient.sendReq(url, new String[] { "userid"}, userid);
			if(StringUtils.isNotBlank(result)){
				try{
					JSONObject obj =JSONObject.parseObject(result);
					if(obj != null){
						msg = obj.getString("msg");
						type = obj.getString("type");
						if("1".equals(type)){
							JSONArray ary= obj.getJSONArray("data");
							if(ary != null){
								for(int i=0;i<ary.size();i++){
									 JSONObject item =  ary.getJSONObject(i);
									 TCarinfo carinfo = JSONParseFactory.parseTCarinfoJSONObject(item);
									 loaded.add(carinfo);
								}
							}
						}
					}
				}catch(Exception ex){
					// An exception partway through the items also resets type, so a partly parsed
					// list is never shown.
					msg = "数据加载失败";
					type = null;
				}
			}
			return null;
		}
	}
	
	class DeleteCarInfoTask extends AsyncTask<Void, Void, Void> {
		String msg;
		String type;
		String carid;
		TCarinfo carinfo;
		/**
		 * carid stays null when carinfo is null, and the request is then sent without a car id.
		 */
		public DeleteCarInfoTask(TCarinfo carinfo){
			this.carinfo=  carinfo;
			if(carinfo != null){
				this.carid = carinfo.id;
			}
		}
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if("1".equals(type)){
				// ArrayList.remove(Object) matches by equals; the instance captured by the row is
				// removed, and if a reload has replaced the list meanwhile it may not be found,
				// leaving the list unchanged.
				carsInfos.remove(carinfo);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL+"phoneapp/user/deleteMyCar.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String result = HttpPostClient.sendReq(url, new String[] { "userid","carid"}, userid,carid);
			if(StringUtils.isNotBlank(result)){
				try{
					JSONObject obj =JSONObject.parseObject(result);
					if(obj != null){
						msg = obj.getString("msg");
						type = obj.getString("type");
					}
				}catch(Exception ex){
					type = null;
				}
			}
			return null;
		}
	}
	
	
	 
	 class MyAdapter extends BaseAdapter {
		
			
			
			public int getCount() {
				return carsInfos.size();
			}

			public Object getItem(int position) {
				return carsInfos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Rows are recycled through the ViewHolder stored as the view's tag; both button
			 * listeners are set again on each bind so they capture the car now shown in the row.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				 ViewHolder holder = null;
				if(convertView==null)
				{
					holder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.activity_pick_car_item, null);
					holder.vehicleNoTv = (TextView) convertView.findViewById(R.id.vehicleno_tv);
					holder.carColorTv = (TextView) convertView.findViewById(R.id.carcolor_tv);
					holder.carTypeTv= (TextView) convertView.findViewById(R.id.cartype_tv);
					holder.seatNumTv = (TextView) convertView.findViewById(R.id.seatnum_tv); 
					holder.branchTv = (TextView) convertView.findViewById(R.id.vehicle_branch);
					holder.editBtn = (Button) convertView.findViewById(R.id.edit_car_btn);
					holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_car_btn);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				final TCarinfo carinfo = carsInfos.get(position);
				// String concatenation turns a null province or number into the text "null".
				holder.vehicleNoTv.setText(carinfo.carprovince + carinfo.carnumber);
				holder.carColorTv.setText(carinfo.carcolor);
				holder.branchTv.setText(carinfo.carbrand);
				holder.seatNumTv.setText(String.valueOf(carinfo.seatnum));
				// The car type code is shown through the lookup table in UserCarUI rather than as
				// the raw value.
				holder.carTypeTv.setText(UserCarUI.carTypeMap.get(carinfo.cartype));
				holder.editBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserPickCarUI.this,UserCarUI.class);
						intent.putExtra("car", carinfo);
						startActivityForResult(intent, edit);
					}
				});
				holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtils.createAlertDialog(UserPickCarUI.this, "确定删除当前车辆信息?", new Runnable() {
							
							@Override
							public void run() {
								new DeleteCarInfoTask(carinfo).execute();
							}
						});
					}
				});
				return convertView;
			}
			class  ViewHolder {
				TextView carColorTv;
				TextView vehicleNoTv;
				TextView carTypeTv;
				TextView seatNumTv;
				TextView branchTv;
				Button editBtn;
				Button deleteBtn;
			}
		}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is emptied before reloading so stale rows vanish while the load runs; the
		// result code is not checked, so returning without saving also triggers a reload.
		if(requestCode == create){
			carsInfos.clear();
			adapter.notifyDataSetChanged();
			new LoadMycarsTask().execute();
			return;
		}else if(requestCode == edit){
			carsInfos.clear();
			adapter.notifyDataSetChanged();
			new LoadMycarsTask().execute();
			return;
		}
	}
}
