/*
 * Shows a searchable list of cities and hands the tapped one back to the calling screen. The
 * shared results list starts with a "热门城市" header, twenty hard-coded cities and a "城市" header.
 * LoadCityTask then appends every city parsed from the city.json asset and gives the list to
 * MyAdapter. Typing in the search box posts an EXECUTE message to handler, which starts a
 * FilterTask; that task builds a new list from results and swaps it into the adapter, leaving
 * results untouched. Header rows cannot be picked and are kept by every filter.
 */
package com.solvevan.pinche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.entity.City;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PickCityUI extends BaseActivity implements IActivity {

	LayoutInflater layoutInflater = null;
	ListView listView = null;
	MyAdapter adapter = null;
	EditText cityEt = null;
	/**
	 * Master list, filled first by initHotCitys and then by LoadCityTask. FilterTask only reads
	 * it, so clearing the search box can always rebuild the full list from it.
	 */
	ArrayList<City> results = new ArrayList<City>();
	
	/**
	 * Cleared on the first focus change of the search box, so the delayed flag removal in
	 * initEvents runs only once.
	 */
	boolean isFrist = true;
	
	/**
	 * The what code handled by handler; FilterTask is started only for messages carrying it.
	 */
	public final int EXECUTE = 5;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_city);
		layoutInflater = LayoutInflater.from(this);
		initViews();
		initEvents();
		
		// Parsing runs off the UI thread. Until onPostExecute runs, the adapter has no list and
		// getCount returns 0, so the screen starts empty.
		new LoadCityTask().execute();
		// keep the soft keyboard hidden until the search box first gets focus
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cityEt.clearFocus();
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("城市选择");
		cityEt = (EditText)findViewById(R.id.city_area_et);
		initHotCitys();
		listView = (ListView)findViewById(R.id.city_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
	}

	@Override
	public void initEvents() {
		cityEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {	
				// The first time the box gains or loses focus, FLAG_ALT_FOCUSABLE_IM (set in
				// onCreate) is cleared 100 ms later so the keyboard can open. Later focus changes
				// do nothing.
				if(isFrist) {
					isFrist = false;
					handler.postDelayed(new Runnable() {
						public void run() {
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						}
					}, 100);
				}
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod();
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the adapter's list rather than results, because after filtering the
				// row positions no longer match results. Tapping a header row returns without a
				// result.
				if(adapter.getData().get(position).isTitle) {
					return;
				}
				hideInputMethod();
				Intent data = new Intent();
				data.putExtra("city", (Serializable)adapter.getData().get(position));
				// The picked City travels under the "city" extra with result code 11; the cast to
				// Serializable picks that putExtra overload.
				setResult(11, data);
				finish();
			}
		});
		
		cityEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = cityEt.getText().toString();
				// Non-empty text schedules a delayed filter; empty text filters at once, which
				// restores every row. Removing the pending message means only
				// the text typed last, after a 200 ms pause, gets filtered.
				if(content.length() >= 1) {
					handler.removeMessages(EXECUTE);
					Message msg = new Message();
					msg.what = EXECUTE;
					msg.obj = content;
					handler.sendMessageDelayed(msg, 200);
				} else {
					handler.removeMessages(EXECUTE);
					handler.sendMessage(handler.obtainMessage(EXECUTE, content));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Fills results from the asset on a worker thread, then publishes the whole list to the
	 * adapter on the UI thread.
	 */
	class LoadCityTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.setData(results);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			InputStream is = null;
			try {
				is = getAssets().open("city.json");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[2048];
				// Reads in 2048-byte chunks and stops when read returns 0 or -1. For example, a
				// 5000-byte asset takes reads of up to 2048, 2048 and 904 bytes.
				int len = is.read(buf);
				while(len > 0) {
					bos.write(buf, 0, len);
					buf = new byte[2048];
					len = is.read(buf);
				}
				// Decodes with the platform default charset. The asset must be a JSON array of
				// objects with the keys code, name, pym, shortname and szmpym.
				String content = new String(bos.toByteArray());
				JSONArray array = JSONArray.parseArray(content);
				for(int i = 0; i < array.size(); i ++) {
					City city = new City();
					JSONObject item = array.getJSONObject(i);
					city.code = item.getString("code");
					city.name = item.getString("name");
					city.pym = item.getString("pym");
					city.shortname = item.getString("shortname");
					city.szmpym = item.getString("szmpym");
					results.add(city);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Runs from initViews before LoadCityTask starts, so these rows always sit ahead of the asset
	 * cities in results.
	 */
	public void initHotCitys() {
		// 热门城市和 一般城市
		City city = new City();
		city.isTitle = true;
		city.title = "热门城市";
		results.add(city);
		
		City city1 = new City("北京市", "beijingshi", "bjs");
		results.add(city1);
		
		City city2 = new City("重庆市", "zhongqingshi", "cqs");
		results.add(city2);
		
		City city3 = new City("长沙市", "changshashi", "css");
		results.add(city3);
		
		City city4 = new City("成都市", "chengdoushi", "cds");
		results.add(city4);
		
		City city5 = new City("大连市", "dalianshi", "dls");
		results.add(city5);
		
		City city6 = new City("广州市", "guangzhoushi", "gzs");
		results.add(city6);
		
		City city7 = new City("哈尔滨", "haerbin", "heb");
		results.add(city7);
		
		City city8 = new City("杭州市", "hangzhoushi", "hzs");
		results.add(city8);
		
		City city9 = new City("济南市", "jinanshi", "jns");
		results.add(city9);
		
		City city10 = new City("南京市", "nanjingshi", "njs");
		results.add(city10);
		
		City city11 = new City("青岛市", "qingdaoshi", "qds");
		results.add(city11);
		
		City city12 = new City("上海市", "shanghaishi", "shs");
		results.add(city12);
		
		City city13 = new City("深圳市", "shenzhenshi", "szs");
		results.add(city13);
		
		City city14 = new City("石家庄市", "shijiazhuangshi", "sjzs");
		results.add(city14);
		
		City city15 = new City("沈阳市", "shenyangshi", "sys");
		results.add(city15);
		
		City city16 = new City("苏州市", "suzhoushi", "szs");
		results.add(city16);
		
		City city17 = new City("天津市", "tianjinshi", "tjs");
		results.add(city17);
		
		City city18 = new City("温州市", "wenzhoushi", "wzs");
		results.add(city18);
		
		City city19 = new City("武汉市", "wuhanshi", "whs");
		results.add(city19);
		
		City city20 = new City("郑州市", "zhengzhoushi", "zzs");
		results.add(city20);
		
		City city21 = new City();
		city21.isTitle = true;
		city21.title = "城市";
		results.add(city21);
	}
	
	/**
	 * Holds whichever list was last passed to setData: results itself or a FilterTask list. Before
	 * the first call it is null, and getCount returns 0.
	 */
	class MyAdapter extends BaseAdapter {
		
		ArrayList<City> results = null;
		
		public void setData(ArrayList<City> results) {
			this.results = results;
		}
		
		public ArrayList<City> getData() {
			return results;
		}
		
		/**
		 * Headers are type 0 and cities are type 1, matching getViewTypeCount. This way ListView
		 * only hands getView a recycled row of the same kind.
		 */
		@Override
		public int getItemViewType(int position) {
			City obj = results.get(position);
			return obj.isTitle ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getCount() {
			return results != null ? results.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			City obj = results.get(position);
			// A new row inflates the layout for its kind and caches its one TextView in a
			// ViewHolder. The other holder field stays null, which the checks below guard against.
			if(convertView == null) {
				ViewHolder holder = new ViewHolder();
				if(obj.isTitle) {
					convertView = layoutInflater.inflate(R.layout.activity_pick_city_title, null);
					holder.titleTv = (TextView)convertView.findViewById(R.id.pick_city_title_tv);
				} else {
					convertView = layoutInflater.inflate(R.layout.activity_pick_city_item, null);
					holder.citynameTv = (TextView)convertView.findViewById(R.id.city_name_tv);
				}
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			if(obj.isTitle) {
				if(holder.titleTv != null) {
					holder.titleTv.setText(obj.title);
				}
			} else {
				if(holder.citynameTv != null) {
					holder.citynameTv.setText(obj.name);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView titleTv;
			TextView citynameTv;
		}
	}
	
	/**
	 * Builds a filtered copy of results for one search string. Each EXECUTE message starts its own
	 * task, and each one replaces the adapter's list when it finishes.
	 */
	class FilterTask extends AsyncTask<Void, Void, Void> {
		String ctx;
		ArrayList<City> filtered = null;
		
		public FilterTask(String ctx) {
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.setData(filtered);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<City> tempList = new ArrayList<City>();
			for(int i = 0 ; i < results.size(); i ++) {
				City city = results.get(i);
				if(city.isTitle) {
					tempList.add(city);
				} else {
					// Case-sensitive prefix match on pym, szmpym or name. For example, ctx "sh"
					// keeps a city whose pym is "shanghaishi" and drops one whose fields all start
					// otherwise. Headers are kept even when no city under them matches.
					if(city.pym.startsWith(ctx) || city.szmpym.startsWith(ctx) || city.name.startsWith(ctx))
						tempList.add(city);
				}
			}
			// The filtered list is handed to the adapter in onPostExecute on the UI
			// thread.
			filtered = tempList;
			return null;
		}
		
	}
	/**
	 * Created with the activity, so its messages are handled on the UI thread. That is where
	 * FilterTask has to be started from.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == EXECUTE) {
				String ctx = (String)msg.obj;
				new FilterTask(ctx).execute();
			}
		}
	};
	
	/**
	 * Uses the search box's window token. It is called before every finish so the keyboard does
	 * not stay open after the screen closes.
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cityEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onBackPressed() {
		hideInputMethod();
		super.onBackPressed();
		
	}
	
}
