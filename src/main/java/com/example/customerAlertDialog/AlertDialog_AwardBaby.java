/*
 * Confirmation dialog for a wish. It shows the target count and the wish text read from the
 * hosting activity, and on confirm passes both to AddAwardAndNum. Cancel instead opens the edit
 * dialog, prefilled from the same activity state.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.kidproject.R;
import com.example.secondbracelet.activity.AwardActivity;

public class AlertDialog_AwardBaby extends Dialog{

	private AwardActivity context;
	
	private Button unbind_btn_cancle;
	private Button unbind_btn_sure;
	public TextView t_w_t;
	public TextView t_w_w;
	public String twt;
	public String tww;
	private String award;
	
	public AlertDialog_AwardBaby(Context context) {
		super(context);
		// The cast throws ClassCastException for any Context other than that activity.
		this.context=(AwardActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		setContentView(R.layout.dialog_award);
		unbind_btn_cancle = (Button)findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button)findViewById(R.id.unbind_btn_sure);
		t_w_t = (TextView) findViewById(R.id.t_w_t);
		t_w_w = (TextView) findViewById(R.id.t_w_w);
		t_w_t.setText("目标"+context.getTotal()+"个");
		
		
		award = context.getAwardStr();
		// Null and any text of length 0 or 1 are replaced by the fallback, and confirm passes that
		// replacement on.
		if (award==null||award.length()<=1||"".equals(award)) {
			award="无";
		}
		t_w_w.setText(""+award);
		unbind_btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {  
				 context.AddAwardAndNum(context.getTotal(),award);
				 dismiss();
			}
		});
		unbind_btn_cancle.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View view) {
				// setInfo must follow show(), because the edit dialog finds its views in onCreate,
				// which show() triggers.
				AlertDialog_AwardBaby_c d = new AlertDialog_AwardBaby_c(context);
				d.show();
				d.setInfo();
				dismiss();
			}
		});
	}

}
