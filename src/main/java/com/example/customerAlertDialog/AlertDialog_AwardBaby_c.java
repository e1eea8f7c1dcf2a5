/*
 * Edit dialog for a wish: a SeekBar sets the target count and an EditText holds the wish text.
 * Confirm validates both, stores them in the hosting activity and swaps this dialog for the
 * confirmation dialog, which reads them back. On failure the dialog stays open and shows a toast.
 * setInfo prefills the views from the activity and needs the views found in onCreate, so call it
 * after show().
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.secondbracelet.activity.AwardActivity;

public class AlertDialog_AwardBaby_c extends Dialog{

	private Button unbind_btn_cancle;
	private Button unbind_btn_sure;
	private TextView progress;
	private SeekBar sb;
	/**
	 * Mirrors the bar's latest value. It stays 0 until the user or setProgress moves the bar, and
	 * 0 blocks confirm.
	 */
	private int progressN = 0;
	private EditText edit_award;
	
	private AwardActivity context;
	
	public AlertDialog_AwardBaby_c(Context context) {
		super(context);
		this.context=(AwardActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		setContentView(R.layout.dialog_award_c);
		unbind_btn_cancle = (Button)findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button)findViewById(R.id.unbind_btn_sure); 
		progress = (TextView) findViewById(R.id.progress); 
		sb = (SeekBar) findViewById(R.id.seekBar1); 
		edit_award = (EditText) findViewById(R.id.edit_award);
		// Range 0-99. Since 0 is refused at confirm, usable targets are 1-99.
		sb.setMax(99);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				progress.setText(String.valueOf(value));
				progressN = value;
			}
		});
		unbind_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		unbind_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = edit_award.getText().toString();
				Log.e("str", "str:"+str);
				// Accepts 2 to 10 characters with a nonzero target. For example, "ab" with 5
				// passes, while "a", or 11 characters, fails.
				if (str != null && !"".equals(str) && str.length() > 1&& str.length() <= 10 && progressN != 0) {
					context.setTotal(progressN);
					context.setAwardStr(str);
					AlertDialog_AwardBaby d = new AlertDialog_AwardBaby(context);
					d.show();
					dismiss();
				}else{
					// Picks one toast. Empty text gets the no-wish message. Otherwise a zero
					// target is reported first, then one-character text, then text over ten
					// characters.
					if (str != null && !"".equals(str) && str.length() >= 1) {
						if (progressN < 1) {
							ToastUtil.show(context, "请为这个愿望设置目标吧");
						}else if(str.length()==1){
							ToastUtil.show(context, "愿望要大于1个字符");
						}else if(str.length()>10){
							ToastUtil.show(context, "愿望必须在10个字以内！！");
						}
					}else{
						ToastUtil.show(context, "您还未写下孩子的愿望");
					}
				}
			}
		});
	      
	}
	public void setInfo(){
		// The label is set directly because setProgress fires onProgressChanged only when the
		// value actually changes.
		progress.setText(String.valueOf(context.getTotal()));
		sb.setProgress(context.getTotal());
		edit_award.setText(context.getAwardStr());
		// Places the cursor after the prefilled text.
		edit_award.setSelection(edit_award.getText().length());
	}
	

}
