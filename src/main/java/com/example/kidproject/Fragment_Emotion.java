/*
 * Shows a grid of ten emoji images and, when one is tapped, broadcasts its drawable resource and
 * character string. onCreateView first rebuilds two parallel lists from the parallel charList and
 * drawableList arrays, then sets the adapter. The adapter's getView uses the inflater saved at the
 * start of onCreateView. A grid position indexes both lists, so the image shown and the code sent
 * come from the same array index.
 */
package com.example.kidproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class Fragment_Emotion extends Fragment{
	
	private MyGridViewAdapter mMyAdapter;
	ArrayList<Integer> emoj = new ArrayList<Integer>();
	ArrayList<Bean_Emotion> emojList = new ArrayList<Bean_Emotion>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved for the adapter's getView, which has no inflater of its own. It must be set before
		// the grid asks for views.
		mInflater = inflater;
		initEmoj();
		
		View view=inflater.inflate(R.layout.fragment_emotion,null);
		GridView mGridView = (GridView) view.findViewById(R.id.gridView1);
		
		mMyAdapter = new MyGridViewAdapter();
		mGridView.setAdapter(mMyAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The broadcast carries the action "getImage" and the extras from, image and code.
				// image is the drawable resource id and code is the character string, both taken
				// at the tapped position.
				Intent intent = new Intent();
				intent.setAction("getImage");
				intent.putExtra("from", "Emotion");
				intent.putExtra("image", emoj.get(position));
				intent.putExtra("code", emojList.get(position).code);
				getActivity().sendBroadcast(intent);		
				
			}
		});
		
		return view;
	}
	
	String[] charList = {"\u2615", "\u273f", "\u2665", "\u266b", "\u2708", "\u263b", "\u2605", "\u2600", "\u2614", "\u270c"} ;
	/**
	 * Must stay index-aligned with charList and be at least as long, because initEmoj pairs entry
	 * i of each array and loops over charList's length.
	 */
	int [] drawableList = {R.drawable.emoj_coffee2615,R.drawable.emoj_flower273f,R.drawable.emoj_heart2665,R.drawable.emoj_music_266b,R.drawable.emoj_plane2708,R.drawable.emoj_smile263b,R.drawable.emoj_start2605,R.drawable.emoj_sun2600,R.drawable.emoj_umbra2614,R.drawable.emoj_ye270c};

	
	/**
	 * Fills both lists afresh on each onCreateView.
	 */
	private void initEmoj() {
		emoj.clear();
		emojList.clear();
		for (int i = 0; i < charList.length; i++) {
			emoj.add(drawableList[i]);
			Bean_Emotion bean_Emotion = new Bean_Emotion(drawableList[i], charList[i]);
			emojList.add(bean_Emotion);
		}
		
	}
	
	
	class Bean_Emotion{
		int drawable;
		String code ;
		public Bean_Emotion(int drawable, String code) {
			this.drawable = drawable;
			this.code = code;
		}
		
	}
	private LayoutInflater mInflater;
	class MyGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return emoj.size();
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
			View view = mInflater.inflate(R.layout.item_emotion, null);
			ImageView icon = (ImageView) view.findViewById(R.id.imageView1);
			icon.setImageResource(emoj.get(position));
			return view;
		}
		
	}
	
}
