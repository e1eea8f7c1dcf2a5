/*
 * Asks for a baby nickname in an EditText prefilled with defualtName and with the cursor placed at
 * its end. Confirm passes non-empty text to BabyInfoActivity.setBabyNickName and dismisses, empty
 * text shows a toast, and cancel just dismisses. onStop drops the activity reference.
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
import android.widget.Toast;

import com.example.kidproject.R;
import com.example.secondbracelet.activity.BabyInfoActivity;

/**
 * 宝贝昵称对话框
 * 
 */
public class BabyNicknameDialog extends Dialog {

	private Button baby_nickname_btn_sure;
	private Button baby_nickname_btn_cancle;
	private EditText baby_nickname_edt;
	private String babyNickName;
	private BabyInfoActivity activity;
	private String defualtName;
	/**
	 * Only stores its arguments; the views are built in onCreate, which Dialog runs the first time
	 * it is shown.
	 */
	public BabyNicknameDialog(Context context, BabyInfoActivity activity,String defualtName) {
		super(context);
		this.activity = activity;
		this.defualtName = defualtName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babynickname);
		
		baby_nickname_btn_cancle = (Button) findViewById(R.id.baby_nickname_btn_cancle);
		baby_nickname_btn_sure = (Button) findViewById(R.id.baby_nickname_btn_sure);
		baby_nickname_edt = (EditText) findViewById(R.id.baby_nickname_edt);
		baby_nickname_edt.setText(defualtName);
		// Places the cursor after the prefilled text. defualtName must be non-null, because its
		// length() is read here.
		baby_nickname_edt.setSelection(defualtName.length());
		baby_nickname_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				babyNickName = baby_nickname_edt.getText().toString();
				// The text is not trimmed, so a name of only spaces passes this check.
				if(babyNickName!=null&&!"".equals(babyNickName)){
					activity.setBabyNickName(babyNickName);
					dismiss();
				}else{
					Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				}
			
			}
		});

		baby_nickname_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("Dialog ", "onStop ");
		// Clearing the reference after the dialog stops means the dialog no longer keeps the
		// activity alive.
		activity = null;
	}
	

}
