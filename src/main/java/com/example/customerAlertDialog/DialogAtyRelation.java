/*
 * Asks for a custom relationship name and hands it to the BabyRelationInterface callback given at
 * construction. Both buttons go through the one onClick: OK passes the entered text, cancel passes
 * nothing, and either way the dialog closes.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.example.kidproject.Activity_baby_RelationShip;
import com.example.kidproject.R;

public class DialogAtyRelation extends Dialog implements View.OnClickListener {

	private EditText etDlgAtyRelation;
	private Activity_baby_RelationShip.BabyRelationInterface bRInterface;

	public DialogAtyRelation(Context context,
			Activity_baby_RelationShip.BabyRelationInterface bRInterface) {
		super(context);
		this.bRInterface = bRInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_aty_baby_relationship);
		findViewById(R.id.btn_dlg_aty_relation_cancel).setOnClickListener(this);
		findViewById(R.id.btn_dlg_aty_relation_ok).setOnClickListener(this);
		etDlgAtyRelation = (EditText) findViewById(R.id.et_aty_relation_other);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_aty_relation_ok:
			// The text goes through as typed, so an empty field gives the callback an empty
			// string.
			bRInterface.onRelationSet(etDlgAtyRelation.getText().toString());
			break;
		case R.id.btn_dlg_aty_relation_cancel:
			break;
		}
		// Reached on every click, so both buttons close the dialog.
		dismiss();
	}

}
