/*
 * Shows a grid of family members with one extra trailing cell labelled for adding a member, under
 * a title bar whose edit text is relabelled as an invite action. familyList feeds MyAdapter, which
 * reports one cell more than the list holds. The item click listener tells the extra cell apart by
 * comparing the position with the list size.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;

public class FamilymemberActivity extends Activity {

	private ArrayList<String> familyList;
	private GridView gridView;
	private MyAdapter adapter;
	/**
	 * Never filled; the grid shows familyList.
	 */
	private ArrayList<String> memberNames = new ArrayList<String>();//用来装成员名称;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familymember);
		Slidr.attach(this, 0, 0);
		familyList = new ArrayList<String>();
		familyList.add("父亲");
		
		
		initTitleBar();
		gridView = (GridView) findViewById(R.id.gridView_family);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Member positions run from 0 to size−1, so a position equal to the size is the
				// extra add-member cell.
				if (position == familyList.size()) {// 如果是最后一个
					
				}
			}
		});
	}

	
	
	/**
	 * Hides the back arrow and turns the edit text into the invite action.
	 */
	private void initTitleBar() {
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		TextView edit = (TextView) findViewById(R.id.titlebar_edit);
		back.setVisibility(View.INVISIBLE);
		edit.setVisibility(View.VISIBLE);
		titlebar_title.setText("家庭成员");
		edit.setText("邀请");
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

    /**
     * Inflates a fresh view for every position without reusing convertView; member cells show the
     * member's name.
     */
    class MyAdapter extends BaseAdapter {
          
        /**
         * With the one member added in onCreate, this returns 2: position 0 is the member and
         * position 1 the add cell.
         */
        @Override
        public int getCount() {
            //多返回一个用于显示添加按钮  
               return familyList.size() + 1;
        }
           
        @Override
        public Object getItem(int position) {
               // The grid is driven only by positions, so getItem returns null and getItemId
               // returns 0 for every position.
               return null;
        }
           
        @Override
        public long getItemId(int position) {
               return 0;
        }
           
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view=LayoutInflater.from(getBaseContext()).inflate(R.layout.familymember_gridview_item, null);
        	TextView tv_familymemberdetail=(TextView)view.findViewById(R.id.tv_familymemberdetail);
            // For a list of size 1, position 1 gets the add-member label and position 0 the name
            // from familyList.
            if (position == familyList.size()) { //最后一个显示添加成员 
            	tv_familymemberdetail.setText("添加成员");
            } else {
            	tv_familymemberdetail.setText(familyList.get(position));
            }
            return view;
        }  
    } 
}
