/*
 * Feeds a ListView from a list of PosInfo that it holds by reference. After changing that list,
 * the caller has to call notifyDataSetChanged for the rows to follow.
 */
package com.example.kidproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The input tips of the safe-zone address search, one row each: the place name over its district.
 */
public class Adapter_SafeZonePoiSearch extends BaseAdapter {

	private Context context;
	private ArrayList<PosInfo> dataList;

	public Adapter_SafeZonePoiSearch(Context context, ArrayList<PosInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is offered. Passing parent with false applies its
			// layout params without attaching, since the list attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_poi_serarch, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.textView1);
		TextView district = (TextView) convertView.findViewById(R.id.textView2);
		name.setText(dataList.get(position).getName());
		district.setText(dataList.get(position).getDistrict());
		return convertView;
	}
}
