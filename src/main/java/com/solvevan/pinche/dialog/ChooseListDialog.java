/*
 * Shows a list of strings in a dialog and reports the tapped row's index to an IDialogListener
 * before closing itself. The constructor stores the items and the listener, onCreate inflates the
 * layout and binds MyAdapter, and initEvents then attaches the row click handler. Rows therefore
 * become clickable only once the dialog is created.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevan.pinche.R;

/**
 * Lists the given texts. Tapping a row passes its position to the listener as CHOOSE, then
 * closes the dialog.
 */
public class ChooseListDialog extends BaseDialog {
	String[] items = null;
	ListView chooseListView = null;
	MyAdapter adapter = null;
	LayoutInflater layoutInflater;
	IDialogListener listener;

	public ChooseListDialog(Context context, String[] items, IDialogListener listener) {
		super(context);
		this.items = items;
		// The inflater is fetched once here and reused for every row in MyAdapter.
		this.layoutInflater = getLayoutInflater();
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_choose);
		initViews();
		initEvents();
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
				// A null listener is allowed, and the tap then only closes the dialog.
				if (listener != null) {
					// The position is boxed as an Integer; for example, tapping the third row
					// passes 2 with CHOOSE.
					listener.onSelect(getContext(), IDialogEvent.CHOOSE, Integer.valueOf(position));
				}
				dismiss();
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null items array gives an empty list instead of failing.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the text view is looked up on each call because no
			// holder is kept.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.dialog_choose_item, null);
			}
			TextView chooseTv = (TextView) convertView.findViewById(R.id.choose_tv);
			chooseTv.setText(items[position]);
			return convertView;
		}
	}
}
