/*
 * Lets the user pick a birthday with a DatePicker and hands it to BabyInfoActivity.setBabyBirthday
 * as a year-month-day string. The picker starts at today's date. On confirm, a changed date is
 * compared with today and refused with a toast if it is later, while an unchanged picker confirms
 * today. Cancel closes the dialog without calling the activity.
 */
package com.example.customerAlertDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.secondbracelet.activity.BabyInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 宝贝生日对话框
 *
 */
public class BabyBirthdayDialog extends  Dialog{

	private Button baby_birthday_button;
	private DatePicker baby_birthday_datePicker;
	/**
	 * Stays null until the picker reports a change, so the confirm handler uses it as the "date
	 * was changed" flag.
	 */
	private String babybirthday;
	private BabyInfoActivity activity;
	private Button baby_birthday_canclebutton;
	/**
	 * Read from the picker before init sets it, so it holds the picker's default date, which is
	 * today.
	 */
	private String currentDate;
	public BabyBirthdayDialog(Context context,BabyInfoActivity activity) {
		super(context);
		this.activity = activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babybirthday);
	
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int year = c.get(Calendar.YEAR); //获取当前年份
		int month = c.get(Calendar.MONTH);//获取当前月份
		int day = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
		baby_birthday_datePicker = (DatePicker) findViewById(R.id.baby_birthday_datePicker);
		baby_birthday_button = (Button) findViewById(R.id.baby_birthday_button);
		baby_birthday_canclebutton = (Button) findViewById(R.id.baby_birthday_canclebutton);
		
		//获取当前日期
		currentDate = new StringBuilder()
		.append(baby_birthday_datePicker.getYear())
		.append("-").append((baby_birthday_datePicker.getMonth() + 1))
		.append("-").append(baby_birthday_datePicker.getDayOfMonth()).toString();
		
		
		baby_birthday_datePicker.init(year, month, day, new OnDateChangedListener() {
					
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based: from 9 upward, month+1 already has two digits, and
				// below that a "0" is put in front. For example, monthOfYear 2 gives "-03-" and
				// monthOfYear 10 gives "-11-". The day is never padded.
				if(monthOfYear>=9){
					babybirthday = new StringBuilder().append(year)
							.append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();
				}else{
					babybirthday = new StringBuilder().append(year)
							.append("-").append("0").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();
				}
			}
		});
		
		baby_birthday_button.setOnClickListener(new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				if(babybirthday!=null){//证明改变了日期，否则未变
     					long currentTimes = dateToTimestamp(currentDate);
       					long changeTimes = dateToTimestamp(babybirthday);
       					// Both strings are parsed with yyyy-MM-dd. A negative difference means the
       					// chosen date lies after today and is refused. The same day gives 0 and is
       					// accepted.
       					if((currentTimes-changeTimes)<0){
       						ToastUtil.show(activity, "宝贝的生日超过今天啦~~！！");
       					}else{
       						activity.setBabyBirthday(babybirthday);
         					dismiss();
       					}
     				}else{
     					// The unchanged case rebuilds today from the Calendar values; here month+1
     					// is appended without zero padding, unlike in onDateChanged.
     					babybirthday = new StringBuilder().append(year)
 								.append("-").append((month + 1)).append("-").append(day).toString();
     					activity.setBabyBirthday(babybirthday);
     					dismiss();
     				}
     				
     				
     			}
     		}); 
		
		baby_birthday_canclebutton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dismiss();
    			}
    		}); 
	}
	@SuppressLint("SimpleDateFormat") 
	private long dateToTimestamp(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		long times = 0;
		try {
			times = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}
}
