/*
 * Feeds a list view with one row per safe zone, showing its alias and address, followed by one
 * trailing row that shows a separate add layout. Rows come in through setData. The extra row is
 * always counted, so the view has at least one row even when no zones are set.
 */
package com.example.kidproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.secondbracelet.activity.SafeZoneList;

import java.util.ArrayList;

public class Adapter_SafeZoneList extends BaseAdapter {
	
	Context context;
	ArrayList<SafeZoneList.SafeZoneInfo> dataList = new ArrayList<SafeZoneList.SafeZoneInfo>();
	
	public Adapter_SafeZoneList(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The +1 reserves the last position for the add row. With three zones this returns 4:
		// positions 0 to 2 show zones and position 3 shows the add row.
		return dataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == dataList.size()) { // 最后一项
			return addView(position, convertView);
		} else {
			View v = LayoutInflater.from(context).inflate(R.layout.item_new_safezone_list, null);
			TextView zonename = (TextView) v.findViewById(R.id.textView1);
			TextView address = (TextView) v.findViewById(R.id.textView2);
			
			zonename.setText(dataList.get(position).getAlias());
			address.setText(dataList.get(position).getAddr());
			
			return v;
		}
	}
	
	private View addView(int position, View convertView) {
		return LayoutInflater.from(context).inflate(R.layout.item_new_safezone_list_add, null);
	}
	
	/**
	 * Replaces the backing list by reference. It must not be null, because getCount calls size on
	 * it.
	 */
	public void setData(ArrayList<SafeZoneList.SafeZoneInfo> data) {
		this.dataList = data;
	}
	
	class Tag {
		public Tag(TextView zonename, TextView address) {
			this.zoneName = zonename;
			this.address = address;
		}
		TextView zoneName;
		TextView address;
	}
}
