/*
 * Spinner adapter with one row per Device in the list, each showing that device's kid name, or
 * "宝贝" when the name is null. getView inflates item_kidsname_spinner only for new rows and caches
 * the TextView in a ViewHolder tag, so recycled rows just get new text. setData swaps the list
 * without calling notifyDataSetChanged.
 */
package com.example.secondbracelet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belratro.db.Device;
import com.example.kidproject.R;

import java.util.List;

public class AdapterKidsNameSpinner extends BaseAdapter {

	private Context context;
	private List<Device> listDev;
	public AdapterKidsNameSpinner(Context context ,List<Device> listdev) {
		this.context = context;
		this.listDev = listdev;
	}
	@Override
	public int getCount() {
		return listDev.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Device, the same value as getItemId, so
		// callers must look the device up in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//replace the device list
	public void setData(List<Device> listdev){
		this.listDev = listdev;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is discarded when convertView is reused, since the cached one is read
		// from the tag.
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_kidsname_spinner, null);
			holder.tv = (TextView) convertView.findViewById(R.id.names);
			holder.tv.setText(listDev.get(position).getNameOfKid());
			
			if(listDev.get(position).getNameOfKid() == null){
				holder.tv.setText("宝贝");
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.tv.setText(listDev.get(position).getNameOfKid());
			if(listDev.get(position).getNameOfKid() == null){
				holder.tv.setText("宝贝");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}

}
