/*
 * Lets the user pick a grade from a Spinner holding strGrade. Choosing "其他" swaps the Spinner for
 * an EditText so the user can type a grade instead. Confirm passes a non-empty value to
 * BabyInfoActivity.setBabyGrade and dismisses, an empty value shows a toast, and cancel just
 * dismisses. onStop drops the activity reference.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.kidproject.R;
import com.example.secondbracelet.activity.BabyInfoActivity;

/**
 * 宝贝年级对话框
 * 
 */
public class BabyGradeDialog extends Dialog {

	private Button baby_grade_btn_sure;
	private Button baby_grade_btn_cancle;
	private Spinner baby_grade_edt;
	private EditText edit_babygrade_dialog;
	/**
	 * Holds the latest Spinner selection, or the typed text once confirm runs in edit mode.
	 */
	private String babyGrade; //接收选择的条目
	private BabyInfoActivity activity;
	/**
	 * Set once when "其他" is chosen and never reset, so the Spinner stays hidden for the rest of
	 * this dialog instance.
	 */
	private boolean isEdit=false;
	private String[] strGrade = {"未上学", "幼儿园小班", "幼儿园中班", "幼儿园大班", "学前班",
			"一年级",
			 "二年级", "三年级", "其他"};

	public BabyGradeDialog(Context context,BabyInfoActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babygrade);
		baby_grade_edt = (Spinner) findViewById(R.id.baby_grade_edt);
		baby_grade_btn_cancle = (Button) findViewById(R.id.baby_grade_btn_cancle);
		baby_grade_btn_sure = (Button) findViewById(R.id.baby_grade_btn_sure);
		edit_babygrade_dialog = (EditText) findViewById(R.id.edit_babygrade_dialog);
		
		
		// The adapter uses the activity as its context, so activity must still be set when
		// onCreate runs.
		ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, strGrade);
	
		baby_grade_edt.setAdapter(gradeAdapter);
		baby_grade_edt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){ 

            @Override 
            public void onItemSelected(AdapterView<?> parent, View view,  
                                       int position, long id) { 
               // Spinner usually reports its initial selection too, so babyGrade normally holds
               // strGrade[0] before the user touches anything.
               babyGrade= parent.getItemAtPosition(position).toString();
              if("其他".equals(babyGrade)){
            	  edit_babygrade_dialog.setVisibility(View.VISIBLE);
            	  baby_grade_edt.setVisibility(View.GONE);
            	  isEdit = true;
              }
            } 

            @Override 
            public void onNothingSelected(AdapterView<?> parent) { 
            	babyGrade= strGrade[0];
            } 

         }); 
		
		baby_grade_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the typed text replaces the Spinner value entirely, including the
				// "其他" entry itself.
				if(isEdit){
					babyGrade = edit_babygrade_dialog.getText().toString();
				}
				// The null check covers a confirm tap that arrives before any selection callback
				// has set babyGrade.
				if(babyGrade!=null&&!"".equals(babyGrade)){
					activity.setBabyGrade(babyGrade);
					dismiss();
				}else{
					Toast.makeText(getContext(), "年级不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		baby_grade_btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the reference after the dialog stops means the dialog no longer keeps the
		// activity alive.
		activity = null;
	}

}
