/*
 * Shows a QR code built from a string passed in, with the watch's device id, SIM number and the
 * kid's name as text beside it. The constructor only stores values. onCreate binds the views,
 * fills whichever texts are present, takes the screen density from the activity and then calls
 * createImage. That order matters, because createImage sizes the code as 400 times density.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.ManageBabyActivity;
import com.example.kidproject.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class BarcodeDialog extends Dialog {
	
	
	/**
	 * Side of the square code in pixels before it is scaled by density; for example, density 2
	 * gives an 800 by 800 bitmap.
	 */
	private int BASEWIDTH = 400;
	private ImageView barcode_image;
	private String qr_code;
	private int density;
	/**
	 * Used here only to read the display metrics.
	 */
	private ManageBabyActivity activity;
	private TextView deviceidTv;
	private TextView deviceSim;
	//设备id
	private String deviceid;
	//sim卡号
	private String simCode;
	private String kidname;
	
	private TextView tvNote;
	
	public BarcodeDialog(Context context,String qr,String deviceid,String simcode,String kidname,
			ManageBabyActivity activity) {
		super(context);
		this.qr_code = qr;
		this.activity = activity;
		this.deviceid =deviceid;
		this.simCode = simcode;
		this.kidname = kidname;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_barcodeshow);
		barcode_image = (ImageView) findViewById(R.id.barcode_image);
		deviceidTv = (TextView) findViewById(R.id.device_tv_pid);  
		deviceSim = (TextView) findViewById(R.id.device_tv_sim);
		tvNote = (TextView) findViewById(R.id.textView2);
		// Texts are set only for non-null values, so a missing field keeps the layout's own text;
		// the SIM row is made visible only when the number is non-empty.
		if (kidname!=null) {
			tvNote.setText("扫描此二维码来关注"+kidname+"的手表");
		}
		if (deviceid!=null) {
			deviceidTv.setText("手表设备id号："+deviceid);
		}
		if (simCode!=null&&!"".equals(simCode)) {
			deviceSim.setVisibility(View.VISIBLE);
			deviceSim.setText("手表号码："+simCode);
		}
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Density is truncated to an int, so 1.5 becomes 1; below 1 (0.75) it is taken as 1, as a
		// zero size would leave no bitmap to create.
		density = Math.max(1, (int) dm.density);
		createImage();
	}
	
	
	//生成二维码 
		private void createImage() {

			try {
				QRCodeWriter writer = new QRCodeWriter();
				String text = qr_code;
				Log.e("CreateQRCode", "生成的文本："+text);
				// Null or empty text returns early and leaves the image view without a bitmap.
				if (text == null || "".equals(text) || text.length() < 1) {
					return;
				}
			
				// 把输入的文本转为二维码
				BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, BASEWIDTH*density,
						BASEWIDTH*density);

				System.out.println("w:" + martix.getWidth() + "h:"
						+ martix.getHeight());

				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// This matrix is the one that gets drawn; its UTF-8 hint lets non-ASCII text be
				// encoded.
				BitMatrix bitMatrix = new QRCodeWriter().encode(text,
						BarcodeFormat.QR_CODE, BASEWIDTH*density, BASEWIDTH*density, hints);
				// Holds one ARGB int per pixel, row by row, so density 2 needs 800*800 = 640000
				// entries. The index 400*y*density + x equals y times the row width plus x, so
				// y=1, x=3 lands at 803.
				int[] pixels = new int[BASEWIDTH*density*BASEWIDTH*density];
				for (int y = 0; y < BASEWIDTH*density; y++) {
					for (int x = 0; x < BASEWIDTH*density; x++) {
						if (bitMatrix.get(x, y)) {
							pixels[BASEWIDTH * y*density + x] = 0xff000000;
						} else {
								pixels[BASEWIDTH * y *density + x] = 0xffffffff;

						}

					}
				}

				Bitmap bitmap = Bitmap.createBitmap(BASEWIDTH*density, BASEWIDTH*density,Config.ARGB_8888);

				// The stride equals the width, which matches the row layout of the array.
				bitmap.setPixels(pixels, 0, BASEWIDTH*density, 0, 0, BASEWIDTH*density, BASEWIDTH*density);
				barcode_image.setImageBitmap(bitmap);
				
				
			} catch (WriterException e) {
				// On an encoding failure the stack trace is printed and no image is set.
				e.printStackTrace();
			}
		}

}
