/*
 * Lets the user pick a place and returns it to the caller as the "poi" extra with result code 11.
 * The list starts with two title rows; up to 8 saved history records are inserted between them,
 * and places found by a nearby search around the current location are appended after the second
 * title. Typing in the search field sends a debounced request, run as a background task, to the
 * Baidu place search web API for the current city. Matches are shown in a drop-down. A chosen
 * place from either list is saved to the history table before the screen finishes. A city picked
 * in another screen changes the city used for later searches.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.AbstractMKSearch;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.PincheApplication;
import com.solvevan.pinche.R;
import com.solvevan.pinche.db.HistoryTable;
import com.solvevan.pinche.entity.City;
import com.solvevan.pinche.entity.HistoryRecord;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.utils.BMapUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class QueryPlaceUI extends BaseActivity implements IActivity {

	/**
	 * Message code for a pending place search; removing and re-posting it is how typing is
	 * debounced.
	 */
	public static final int REQ = 5;

	LayoutInflater layoutInflater = null;
	PincheApplication app = null;
	/**
	 * 返回按钮
	 */
	private Button backBtn;
	private ListView listView;
	private ImageButton locationBtn;
	private MyPoiAdapter nearAdapter;
	private AutoCompleteTextView autocompleteTv;
	private AutoCompleteAdapter adapter;
	View clearInputView;

	TextView locationCityTv;
	/**
	 * City sent as the region of every place search; "全国" is the fallback when no city is known.
	 */
	public String cityName = "全国";
	HistoryTable table = null;
	MKSearch mSearch = null;
	PlacePoi point;

	/**
	 * Static, so a city picked here outlives this screen and overrides the saved location city the
	 * next time the screen opens.
	 */
	public static String preCityName = "";
	/**
	 * Makes the focus listener clear the input-method flag only once, on the first focus change.
	 */
	boolean isFrist = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_suggestion_activity);
		app = (PincheApplication) getApplication();
		layoutInflater = LayoutInflater.from(this);
		// Order matters: initViews creates nearAdapter and its two title rows before initHistory
		// inserts between them, and initBaiduNearby creates mSearch before initSearch uses it.
		initParams();
		initViews();
		initEvents();
		fillContent();
		initHistory();
		initBaiduNearby();
		initSearch();

		// Keeps the soft keyboard from opening when the screen first appears; the first focus
		// change on the search field clears this flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		autocompleteTv.clearFocus();
	}

	public void initParams() {
		Intent intent = getIntent();
		table = new HistoryTable(this);
		point = (PlacePoi) intent.getSerializableExtra("point");
	}

	/**
	 * Start from the saved location city, let a previously picked city override it, and fall back
	 * to "全国" when both are blank.
	 */
	public void fillContent() {
		cityName = SharedPreferencesUtil.getString("location_city", "");
		if (StringUtils.isNotBlank(preCityName)) {
			cityName = preCityName;
		}

		if (StringUtils.isNotBlank(cityName)) {
			locationCityTv.setText(cityName);
		} else {
			cityName = "全国";
			locationCityTv.setText("全国");
		}
	}

	/**
	 * Inserts from index 1 so records land between the two title rows: [history title, nearby
	 * title] plus records r1, r2 gives [history title, r1, r2, nearby title]. The list is the
	 * adapter's own, so it is changed in place.
	 */
	public void initHistory() {
		ArrayList<HistoryRecord> records = table.queryHistoryRecord(8);
		if (records != null) {
			ArrayList<PlacePoi> tempList = nearAdapter.getPlacePois();
			int i = 1;
			for (HistoryRecord r : records) {
				tempList.add(i++, r.toPlacePoi());
			}
			nearAdapter.setPlacePois(tempList);
			nearAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing until a location fix exists. Degrees become integer micro-degrees, e.g.
	 * latitude 39.915 becomes 39915000. The search keyword is run within a radius of 1000, and
	 * results arrive in onGetPoiResult.
	 */
	public void initSearch() {
		BDLocation location = BaseActivity.location;
		if (location != null) {
			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			mSearch.poiSearchNearBy("住宅区", point, 1000);
		}
	}

	public void initBaiduNearby() {
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new AbstractMKSearch() {
			// Converts each result's micro-degree point back to degrees and appends it after every
			// existing row, so nearby places follow the history section.
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

				if (res == null) {
					return;
				}
				ArrayList<MKPoiInfo> records = res.getAllPoi();
				Iterator<MKPoiInfo> it = records.iterator();

				ArrayList<PlacePoi> localPois = new ArrayList<PlacePoi>();
				while (it.hasNext()) {
					MKPoiInfo pinfo = it.next();
					GeoPoint pt = pinfo.pt;
					double lat = pt.getLatitudeE6() / 1e6;
					double lng = pt.getLongitudeE6() / 1e6;
					String adress = pinfo.address;
					// Results whose address contains an ASCII or full-width tilde are dropped from
					// the list.
					if (adress.contains("~") || adress.contains("～")) {
						continue;
					}
					PlacePoi ad = new PlacePoi(pinfo);
					ad.address = adress;
					ad.lat = lat;
					ad.lng = lng;
					localPois.add(ad);
				}
				ArrayList<PlacePoi> temp = nearAdapter.getPlacePois();
				temp.addAll(localPois);
				nearAdapter.setPlacePois(temp);
				listView.setVisibility(View.VISIBLE);
				nearAdapter.notifyDataSetChanged();
			}

			// Only reports a non-zero error code as a toast; a successful address result is not
			// used.
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(QueryPlaceUI.this, str, Toast.LENGTH_LONG)
							.show();
				}
			}

			public void onGetPoiDetailSearchResult(int type, int error) {
			}
		});
	}

	@Override
	public void initViews() {
		setCustomTitle("地址查询");
		backBtn = (Button) findViewById(R.id.button_back);
		backBtn.setVisibility(View.VISIBLE);
		locationCityTv = (TextView) findViewById(R.id.locationcity_button);
		locationBtn = (ImageButton) findViewById(R.id.nav_btn);
		listView = (ListView) findViewById(R.id.nearby_listview);

		autocompleteTv = (AutoCompleteTextView) findViewById(R.id.autocomplete_tv);
		// A threshold of 1 lets the drop-down open after a single character.
		autocompleteTv.setThreshold(1);
		adapter = new AutoCompleteAdapter();
		autocompleteTv.setAdapter(adapter);

		nearAdapter = new MyPoiAdapter();
		// Both header rows are PlacePoi entries flagged isTitle. Click handling skips them, and
		// MyPoiAdapter draws them with the title layout.
		ArrayList<PlacePoi> localPois = new ArrayList<PlacePoi>();

		PlacePoi poi = new PlacePoi();
		poi.isTitle = true;
		poi.title = "历史记录";
		localPois.add(poi);

		poi = new PlacePoi();
		poi.isTitle = true;
		poi.title = "附近位置";
		localPois.add(poi);

		nearAdapter.setPlacePois(localPois);
		listView.setAdapter(nearAdapter);

		clearInputView = findViewById(R.id.clear_input_btn);
	}

	@Override
	public void initEvents() {
		autocompleteTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isFrist) {
					isFrist = false;
					// The 100 ms delay lets the focus change finish before the flag is cleared, so
					// the keyboard can then open for the field.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						}
					}, 100);
				}
			}
		});
		clearInputView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autocompleteTv.setText("");
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		locationCityTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 11 is matched in onActivityResult to read the picked city.
				Intent mIntent = new Intent(QueryPlaceUI.this, PickCityUI.class);
				startActivityForResult(mIntent, 11);
			}
		});
		locationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the current location fix directly, without saving it to history.
				PlacePoi poi = new PlacePoi(BaseActivity.location);
				Intent mIntent = new Intent();
				mIntent.putExtra("poi", poi);
				setResult(11, mIntent);
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideInputMethod();
				PlacePoi poi = (PlacePoi) nearAdapter.getItem(position);
				// Title rows ignore clicks; a place row is saved to history and returned as the
				// result.
				if (!poi.isTitle) {
					autocompleteTv.setText(poi.name);
					table.save(new HistoryRecord(poi));
					Intent mIntent = new Intent();
					mIntent.putExtra("poi", poi);
					setResult(11, mIntent);
					finish();
				}

			}
		});
		autocompleteTv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hideInputMethod();
						PlacePoi poi = (PlacePoi) adapter.getItem(position);
						autocompleteTv.setText(poi.name);
						table.save(new HistoryRecord(poi));
						Intent mIntent = new Intent();
						mIntent.putExtra("poi", poi);
						setResult(11, mIntent);
						finish();
					}
				});

		// On each edit the nearby list is hidden and a search URL is built from the URL-encoded
		// text and city. A blank field only hides the clear button and sends no request.
		autocompleteTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (autocompleteTv.getText().length() < 1) {
					clearInputView.setVisibility(View.GONE);
				} else {
					clearInputView.setVisibility(View.VISIBLE);
					String str = autocompleteTv.getText().toString();
					listView.setVisibility(View.GONE);
					try {
						String keywords = URLEncoder.encode(str, "utf-8");
						String citys = URLEncoder.encode(cityName, "utf-8");
						Object[] params = new String[] { keywords, citys,
								BMapUtil.getBaiduMapKey() };
						final String httpUrl = String
								.format("http://api.map.baidu.com/place/v2/search?query=%s&region=%s&page_size=20&output=json&ak=%s",
										params);
						// Any earlier search still waiting is dropped, so typing "abc" quickly
						// results in one request, 200 ms after the last key.
						handler.removeMessages(REQ);
						Message msg = handler.obtainMessage(REQ, httpUrl);
						handler.sendMessageDelayed(msg, 200);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Runs the delayed search message on the main thread; no task is started once the activity is
	 * finishing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REQ) {
				String httpUrl = (String) msg.obj;
				if (!isFinishing()) {
					new QueryBaiduPlaceTask(httpUrl).execute();
				}
			}

		}
	};

	/**
	 * Fetches one search URL off the main thread. It then replaces the drop-down contents on the
	 * main thread with the parsed places.
	 */
	class QueryBaiduPlaceTask extends AsyncTask<Void, Void, Void> {
		ArrayList<PlacePoi> localPois = null;
		String httpUrl;

		public QueryBaiduPlaceTask(String httpUrl) {
			this.httpUrl = httpUrl;
			localPois = new ArrayList<PlacePoi>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String content = HttpPostClient.sendReqGet(httpUrl);
			boolean notBlank = StringUtils.isNotBlank(content);

			try {
				if (notBlank) {
					JSONObject json = JSONObject.parseObject(content);
					// Results are read only when the response message is "ok". An empty body or
					// any parse error is swallowed, leaving localPois empty.
					if ("ok".equals(json.getString("message"))) {
						JSONArray results = json.getJSONArray("results");
						for (int i = 0; i < results.size(); i++) {
							PlacePoi poi = new PlacePoi(
									results.getJSONObject(i));
							// Each result is tagged with the city the search used, not the city in
							// the response.
							poi.cityname = cityName;
							localPois.add(poi);
						}
					}
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A late response is shown only while the field still has focus, so results that
			// arrive after the user left the field do not pop up.
			if (autocompleteTv.isFocused() && !isFinishing()) {
				autocompleteTv.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				autocompleteTv.setDropDownVerticalOffset(10);
				// An empty list still replaces the earlier matches, which clears the drop-down
				// rows.
				adapter.setPlacePois(localPois);
				adapter.notifyDataSetChanged();
				autocompleteTv.showDropDown();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Applies only to the city picker's result; both the field and the static preCityName take
		// the new name.
		if (11 == requestCode) {
			if (data != null) {
				City city = (City) data.getSerializableExtra("city");
				if (city != null) {
					preCityName = cityName = city.name;
					locationCityTv.setText(cityName);
				}
			}
		}
	}

	/**
	 * Holds the web search results for the drop-down. Its contents are set only by
	 * QueryBaiduPlaceTask, never by the filter.
	 */
	class AutoCompleteAdapter extends BaseAdapter implements Filterable {
		final Object mLock = new Object();

		ArrayList<PlacePoi> localPois = null;

		@Override
		public int getCount() {
			// A null list counts as empty, so the drop-down can be bound before the first search
			// returns.
			return localPois != null ? localPois.size() : 0;
		}

		public void setPlacePois(ArrayList<PlacePoi> localPois) {
			this.localPois = localPois;
		}

		@Override
		public Object getItem(int position) {
			return localPois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_place_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.place_name_tv);
				holder.address = (TextView) convertView
						.findViewById(R.id.place_address_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PlacePoi poi = localPois.get(position);
			holder.name.setText(poi.name);
			holder.address.setText(poi.address);
			return convertView;
		}

		ArrayFilter filter;

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new ArrayFilter();
			}
			return filter;
		}

		private class ArrayFilter extends Filter {

			int maxMatch = 15;

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults results = new FilterResults();
				if (s == null || s.length() == 0) {
					synchronized (mLock) {
						ArrayList<PlacePoi> data = new ArrayList<PlacePoi>(
								localPois);
						results.values = data;
						results.count = data.size();
					}
				} else {
					String prefixString = s.toString().toLowerCase();
					int count = 0;
					if (localPois != null) {
						count = localPois.size();
					}
					final ArrayList<String> newValues = new ArrayList<String>(
							count);
					for (int j = 0; j < count; j++) {
						PlacePoi value = localPois.get(j);
						String valueString = value.name;
						if (valueString.toLowerCase().startsWith(prefixString)) {
							newValues.add(prefixString);
						}
						// Stops once maxMatch (15) entries have been collected.
						if (newValues.size() > maxMatch - 1) {
							break;
						}

					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence s, FilterResults r) {
				if (r.count > 0) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Backs the main list, which mixes title rows and place rows in one list. getPlacePois returns
	 * the live list, so callers that change it affect this adapter directly.
	 */
	class MyPoiAdapter extends BaseAdapter {
		ArrayList<PlacePoi> localPois = null;

		@Override
		public int getCount() {
			return localPois != null ? localPois.size() : 0;
		}

		public void setPlacePois(ArrayList<PlacePoi> localPois) {
			this.localPois = localPois;
		}

		public ArrayList<PlacePoi> getPlacePois() {
			return localPois;
		}

		/**
		 * Two view types keep a recycled title row from being reused for a place row, and the
		 * reverse; type 0 is a title, 1 is a place.
		 */
		@Override
		public int getItemViewType(int position) {
			PlacePoi obj = localPois.get(position);
			return obj.isTitle ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return localPois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlacePoi poi = localPois.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (poi.isTitle) {
					convertView = layoutInflater.inflate(
							R.layout.activity_place_title, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.title_name_tv);
				} else {
					convertView = layoutInflater.inflate(
							R.layout.activity_place_item, null);
					holder.name = (TextView) convertView
							.findViewById(R.id.place_name_tv);
					holder.address = (TextView) convertView
							.findViewById(R.id.place_address_tv);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (poi.isTitle) {
				// The null checks guard against a holder inflated for the other row kind.
				if (holder.title != null) {
					holder.title.setText(poi.title);
				}
			} else {
				if (holder.name != null) {
					holder.name.setText(poi.name);
				}
				if (holder.address != null) {
					holder.address.setText(poi.address);
				}
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		TextView name;
		TextView address;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// nothing focused means no window token to hide the keyboard from
		if (focus == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onBackPressed() {
		hideInputMethod();
		super.onBackPressed();
	}
}
