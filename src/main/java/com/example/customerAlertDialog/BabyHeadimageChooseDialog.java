/*
 * Offers three choices: take a photo, pick one from the gallery, or close. Both image paths start
 * activities on the BabyInfoActivity rather than on the dialog, so the result comes back to that
 * activity's onActivityResult. It arrives with request code 1 for the camera and 2 for the
 * gallery, and those codes must stay in step with the activity. Every button dismisses the dialog.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.custom.util.ConstantParams;
import com.example.kidproject.R;
import com.example.secondbracelet.activity.BabyInfoActivity;

import java.io.File;

/**
 * 宝贝头像选择对话框: camera (request 1) or gallery (request 2); BabyInfoActivity crops the result.
 */
public class BabyHeadimageChooseDialog extends Dialog {

	private BabyInfoActivity activity;

	public BabyHeadimageChooseDialog(Context context, BabyInfoActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android enforces with an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_babyheadimage);

		findViewById(R.id.babyhead_btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir = new File(ConstantParams.imagePath);
				// Creates any missing parent folders too, and does nothing when the folder already
				// exists.
				dir.mkdirs();
				// The camera writes the photo to this file; the activity gets its Uri first,
				// because the camera's result intent does not carry it.
				Uri uri = Uri.fromFile(new File(dir, "camera_head.jpg"));
				activity.sendcameraUri(uri);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The same fixed file name is used each time, so a new photo replaces the previous
				// one.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				activity.startActivityForResult(intent, 1);
				dismiss();
			}
		});
		findViewById(R.id.babyhead_btn_choosephoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, 2);
				dismiss();
			}
		});
		findViewById(R.id.babyhead_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
