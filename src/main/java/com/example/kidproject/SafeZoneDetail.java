/*
 * Shows one safe zone's name, entry time, exit time and active days, all read from the launching
 * intent's extras. onCreate loads the layout, enables swipe-to-close through Slidr, sets up the
 * title bar, then looks up the text views before reading the extras. The extras are written
 * straight into those views. Times arrive as single integers that formatTime splits into hour and
 * minute before formatDate pads them.
 */
package com.example.kidproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.ConvertUtil;
import com.r0adkll.slidr.Slidr;

/**
 * 安全区域详情
 */
public class SafeZoneDetail extends Activity{

    private TextView tv_zoneName;
    private TextView tv_inZoneTime;
    private TextView tv_outZoneTime;
    private TextView tv_availDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_safezone_detail);
		Slidr.attach(this, 0, 0);
		initTitle();
        initView();
        // Must run after initView, otherwise the text view fields are still null when their text
        // is set.
        initGetIntentValue();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		View view  = findViewById(R.id.titleBar_detail);
		TextView titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		ImageView titleBar_back = (ImageView) view.findViewById(R.id.titlebar_back);
		
		
		titlebar_title.setText("安全区域详情");
		titleBar_back.setImageResource(R.drawable.icon_back);
		
		titleBar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回上个页面
				finish();
			}
		});
	}

    private void initGetIntentValue() {
        String alias = getIntent().getStringExtra("alias");
        // Missing extras fall back to -1; the two time extras hold an hour and minute packed into
        // one integer.
        int inzoneTime = getIntent().getIntExtra("in_ts", -1);
        int outZoneTime = getIntent().getIntExtra("out_ts", -1);
        int availTime = getIntent().getIntExtra("days", -1);
        getIntent().getIntExtra("info_pos", -1);


        tv_zoneName.setText(alias);

        tv_outZoneTime.setText(formatTime(outZoneTime));
        tv_inZoneTime.setText(formatTime(inzoneTime));
        tv_availDate.setText(ConvertUtil.num2day(availTime));

    }

    private void initView() {
        tv_zoneName = (TextView)findViewById(R.id.ground_name);
        tv_inZoneTime = (TextView)findViewById(R.id.into_time);
        tv_outZoneTime = (TextView)findViewById(R.id.out_time);
        tv_availDate = (TextView)findViewById(R.id.avail_time);
    }

    /**
     * 格式化时间
     */
    private String formatTime(int time){
        // The value is read as hour*100+minute: 830 gives hour 8 and minute 30, which formatDate
        // turns into "08:30".
        int hour = time/100;
        int minute  = time - hour*100;

        return formatDate(hour,minute);
    }

    private String formatDate(int hour,int minute){
        String hourText,minuteText;
        // Values below 10 get a leading zero, so hours and minutes from 0 to 99 always print as
        // two characters.
        if(hour<10){
            hourText = "0"+hour;
        }else{
            hourText = String.valueOf(hour);
        }

        if(minute<10){
            minuteText = "0"+minute;
        }else{
            minuteText = String.valueOf(minute);
        }

        return new StringBuilder(hourText).append(":").append(minuteText).toString();
    }

}
