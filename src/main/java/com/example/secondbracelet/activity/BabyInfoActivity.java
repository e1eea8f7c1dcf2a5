/*
 * Shows a child's profile (birthday, nickname, grade and head image) for the current device, lets
 * an admin edit it, and saves it to the server. onCreate queues a DownloadDevRunnable. Its result
 * reaches the handler, which fills the text views, checks the QR and SIM codes, and queues an
 * image download. Edits come back through the public setters and through onActivityResult, which
 * sends camera or gallery pictures through a crop into rcbBitmap. Saving uploads rcbBitmap first
 * when there is one, then the device info through uploadDevInfo. Handler messages 1 to 4 report
 * the outcome.
 */
package com.example.secondbracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.db.Device;
import com.belratro.runnable.DownloadDevRunnable;
import com.belratro.runnable.DownloadImageRunnable;
import com.belratro.runnable.UploadDevInfoRunnable;
import com.belratro.runnable.UploadImageRunnable;
import com.custom.util.BitmapUtil;
import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.BabyBirthdayDialog;
import com.example.customerAlertDialog.BabyGradeDialog;
import com.example.customerAlertDialog.BabyHeadimageChooseDialog;
import com.example.customerAlertDialog.BabyNicknameDialog;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class BabyInfoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout babyinfo_btn_save;

	private TextView babyinfo_tv_babyback;

	private Bitmap rcbBitmap;

	private ImageView babyinfo_image_headimage;

	private RelativeLayout babyinfo_birthdaylayout;
	private RelativeLayout babyinfo_gradelayout;
	private RelativeLayout babyinfo_headimagelayout;
	private RelativeLayout babyinfo_nicknamelayout;
	/**
	 * Cleared in initUI when the stored preferences say the user is not admin for this device;
	 * onClick then ignores every view except the back text.
	 */
	protected boolean isAdmin = true;

	/** 存放获得的图片Uri */
	private Uri cameraUri;
	private TextView babyinfo_tv_birthday;
	private TextView babyinfo_tv_grade;
	private TextView babyinfo_tv_nickname;

	/** 年级 */
	private String babyGrade;
	/** 小孩昵称 */
	private String babyNickName;
	/** 小孩生日 */
	private String babyBirthday;
	/**
	 * Device id read from the application at creation; it keys the cached image file, the download
	 * flag map, the stored SIM code and the stored receipt.
	 */
	private String currentId;
	private ProgressDialog progressDialog = null;
	/**
	 * Filled from message 3 after an image upload, or from stored preferences when there is no
	 * image; it is sent inside the Device on every upload.
	 */
	protected String receipt;
	private String admin;
	protected String simCode;
	private String qr_code;
	/**
	 * Created anew on every save, so it is null until saveData has run; uploadDevInfo dereferences
	 * it, and iotRunn uploads nothing while it is null.
	 */
	private Device.Builder builder;
	/**
	 * Taken from the "insert" extra of the downloaded-info message and passed to
	 * UploadDevInfoRunnable both on save and from iotRunn.
	 */
	private boolean insert;
	private boolean loginFirst;
	/**
	 * Set by the first-login cancel button just after saveData; the handler still sees it because
	 * message 1 is handled on the main thread only after onClick returns.
	 */
	private boolean cancel;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 3 carries the receipt of the uploaded image; the bitmap is kept locally and
			// a "changeImage" broadcast is sent before the info upload, which ends in message 1 or
			// 2.
			case 3: // 图片上传完成之后把所有的信息全部保存到Device中，将整个Device对象存储
				receipt = (String) msg.obj;
				Log.e("receipt ", receipt + "");
				EventHandlingPoolUtils.newInstance().saveBitmap(rcbBitmap);
				Intent intent = new Intent();
				intent.setAction("changeImage");
				intent.putExtra("from", "BabyInfoActivity");
				sendBroadcast(intent);
				uploadDevInfo();
				break;
			// Image upload failed: the device info is not uploaded on this path, so nothing is
			// saved.
			case 4:
				dismissProgressDialog();
				ToastUtil.show(
						BabyInfoActivity.this.getBaseContext(),
						R.string.img_save_fail);
				break;
			case 1:
				// A cancelled first-login save says the default info is used, and closes too.
				if (cancel) {
					ToastUtil.show(getBaseContext(), R.string.use_default_info);
					dismissProgressDialog();
					finish();
					return;
				}
				dismissProgressDialog();
				ToastUtil.show(BabyInfoActivity.this.getBaseContext(),
						R.string.baby_info_save_success);
				finish();
				break;
			case 2:
				dismissProgressDialog();
				ToastUtil.show(BabyInfoActivity.this.getBaseContext(),
						R.string.baby_info_save_fail);
				break;
			// Only non-null fields overwrite the text views, so layout defaults stay for missing
			// values. The image download is queued from here, so the image message always comes
			// after this one.
			case DownloadDevRunnable.DOWNLOAD_DEV_INFO:
				downloadDevInfoExcuted = true;
				insert = msg.getData().getBoolean("insert");
				Device dev = (Device) msg.obj;
				if (dev.getBirthday() != null) {

					babyinfo_tv_birthday.setText(dev.getBirthday());
				}
				if (dev.getNameOfKid() != null) {

					babyinfo_tv_nickname.setText(dev.getNameOfKid());
				}
				if (dev.getGrade() != null) {

					babyinfo_tv_grade.setText(dev.getGrade());
				}
				admin = dev.getAdmin();
				qr_code = dev.getQrCode();
				checkQRCode(dev);
				checkSimCode(dev);
				DownloadImageRunnable downloadImg = new DownloadImageRunnable(getBaseContext(),handler,currentId);
				downloadImg.setReceipt(dev.getReceipt());
				EventHandlingPoolUtils.newInstance().execute(downloadImg);
				break;
			// Downloaded head image; the rounded copy is shown and cached, and the source bitmap
			// is recycled 300 ms later on this handler, after the copy has replaced it.
			case 6:
				downloadImageExcuted = true;
				Bundle bundle = msg.getData();
				final Bitmap bitmap = (Bitmap) bundle.getParcelable("image");
				// A null image leaves whatever initUI loaded from the cached file, but the flag
				// above is still set, so the dialog can still close.
				if(bitmap!=null){
					rcbBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!bitmap.isRecycled())
								bitmap.recycle();
						}
					}, 300);
					babyinfo_image_headimage.setImageBitmap(rcbBitmap);
					EventHandlingPoolUtils.newInstance().saveBitmap(rcbBitmap);
				}
				break;
			default:
				break;
			}
			// The load dialog closes only once both the info and image messages have arrived in
			// either order; both flags reset so a later pair is tracked again.
			if (downloadDevInfoExcuted && downloadImageExcuted) {
				downloadDevInfoExcuted = false;
				downloadImageExcuted = false;
				dismissProgressDialog();
			}
		};
	};

	private boolean downloadImageExcuted;
	private boolean downloadDevInfoExcuted;

	/**
	 * The null check covers the case where info came from local data and no dialog was ever
	 * created.
	 */
	private void dismissProgressDialog() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info1);
		Slidr.attach(this, 0, 0);
		currentId = DemoApplication.getInstance().deviceId;
		Intent intent = getIntent();
		// Must be read before initUI, which uses it to swap the single save button for the
		// save/cancel pair.
		if (intent.hasExtra("firstLogin")) {
			loginFirst = getIntent().getBooleanExtra("firstLogin", false);
		}
		initUI();
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this,handler,currentId);
		// A true flag for this id means info was already downloaded: the runnable reads local data
		// and no blocking dialog is shown. Otherwise a non-cancelable dialog stays up until
		// messages 6 and the info message both arrive.
		if (DemoApplication.getInstance().infoDownloadFlag.containsKey(currentId)&&DemoApplication.getInstance().infoDownloadFlag.get(currentId)) {
			downloadDevRunnable.setDataLocal(true);
		}else{
			showProgressDialog();
		}
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
	}

	/**
	 * Uses the values saveData captured from the text views and the builder it created. The SIM
	 * code comes from the application and may still be null or empty if checkSimCode has not
	 * filled it. The upload reports back to the handler with message 1 or 2.
	 */
	private void uploadDevInfo() {
		Device device = builder.birthday(babyBirthday).nameOfKid(babyNickName)
				.grade(babyGrade).modeType(1).receipt(receipt).admin(admin)
				.simCode(DemoApplication.getInstance().simCode).qrCode(qr_code)
				.build();
		EventHandlingPoolUtils.newInstance().execute(
				new UploadDevInfoRunnable(getApplicationContext(), device,
						insert, handler));
	}

	/**
	 * Only when the downloaded device had no QR code: it is fetched on a new thread, and optString
	 * yields "" if the key is absent. The SIM check then runs from that thread. On a failed
	 * request nothing further happens.
	 */
	private void checkQRCode(final Device dev) {
		if (qr_code == null && currentId != null) {
			new Thread(new Runnable() {
				public void run() {
					HttpUtils http = HttpUtils
							.newInstance(getBaseContext());
					CSSResult<Integer, String> qr_view = http.qr_view(currentId);
					if (qr_view != null
							&& qr_view.getStatus() == HttpURLConnection.HTTP_OK) {
						try {
							JSONObject jsonObject = new JSONObject(qr_view.getResp());
							qr_code = jsonObject.optString("qr");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						checkSimCode(dev);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs only for device ids containing "c6" or "c7" that have a QR code and no SIM code (null or
	 * "") in the application yet. A stored SIM code is used first; otherwise it is fetched over the network.
	 */
	private void checkSimCode(final Device dev) {
		if (qr_code != null
				&& (dev.getDevice_id().contains("c6") || dev.getDevice_id()
						.contains("c7"))
				&& (DemoApplication.getInstance().simCode == null
						|| "".equals(DemoApplication.getInstance().simCode))) {
			// An empty stored value counts as none kept, so the network lookup runs instead.
			String simCode = FilePreferenceStoreUtil.getInstance(getBaseContext()).getCurrentDeviceSimCode(dev.getDevice_id());
			if (!simCode.equals("")) {
				DemoApplication.getInstance().simCode = simCode;
			}else{
				new Thread(iotRunn).start();
			}
		}
	}

	/**
	 * Runs on its own thread: it asks the server about qr_code, and only state 1 carries a SIM
	 * code, under "no", which is kept in the application and in the preferences for this device.
	 * Other states are ignored.
	 */
	private Runnable iotRunn = new Runnable() {
		public void run() {
			HttpUtils http = HttpUtils.newInstance(getBaseContext());
			CSSResult<Integer, String> result = http.judgeSettingIOT(qr_code);
			if (result.getStatus() == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject jsonObj = new JSONObject(result.getResp());
					int state = jsonObj.getInt("state");
					String simCode;
					switch (state) {
					case 1:
						simCode = jsonObj.getString("no");
						// 获取到SIMCode
						DemoApplication.getInstance().simCode = simCode;
						FilePreferenceStoreUtil.getInstance(BabyInfoActivity.this.getBaseContext())
								.StoreDeviceSimCode(currentId, simCode);
						// Re-uploads the info with the new SIM code and no handler, so the user
						// sees no result. builder is null if no save has happened yet: the next
						// save then sends the SIM code kept above.
						if (builder == null) {
							break;
						}
						Device device = builder.birthday(babyBirthday)
								.nameOfKid(babyNickName).grade(babyGrade)
								.modeType(1).receipt(receipt).admin(admin)
								.simCode(simCode).qrCode(qr_code).build();
						EventHandlingPoolUtils
								.newInstance()
								.execute(
										new UploadDevInfoRunnable(
												getApplicationContext(), device,
												insert, null));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * rcbBitmap may come from the cached file, the download or the crop; in every case it is
	 * recycled here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rcbBitmap != null) {
			rcbBitmap.recycle();
		}
	}

	/**
	 * Binds views, applies the first-login and admin layouts, and shows the cached head image if
	 * one exists for this device.
	 */
	private void initUI() {
		babyinfo_btn_save = (RelativeLayout) findViewById(R.id.babyinfo_btn_save);
		babyinfo_tv_babyback = (TextView) findViewById(R.id.babyinfo_tv_babymanage);
		babyinfo_image_headimage = (ImageView) findViewById(R.id.babyinfo_image_headimage);
		babyinfo_birthdaylayout = (RelativeLayout) findViewById(R.id.babyinfo_birthdaylayout);
		babyinfo_gradelayout = (RelativeLayout) findViewById(R.id.babyinfo_gradelayout);
		babyinfo_headimagelayout = (RelativeLayout) findViewById(R.id.babyinfo_headimagelayout);
		babyinfo_nicknamelayout = (RelativeLayout) findViewById(R.id.babyinfo_nicknamelayout);

		babyinfo_tv_birthday = (TextView) findViewById(R.id.babyinfo_tv_birthday);
		babyinfo_tv_grade = (TextView) findViewById(R.id.babyinfo_tv_grade);
		babyinfo_tv_nickname = (TextView) findViewById(R.id.babyinfo_tv_nickname);
		if (loginFirst) {
			findViewById(R.id.save_or_cancel).setVisibility(View.VISIBLE);
			babyinfo_btn_save.setVisibility(View.GONE);
		}
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.complete).setOnClickListener(this);
		babyinfo_btn_save.setOnClickListener(this);
		babyinfo_tv_babyback.setOnClickListener(this);
		babyinfo_headimagelayout.setOnClickListener(this);
		babyinfo_birthdaylayout.setOnClickListener(this);
		babyinfo_gradelayout.setOnClickListener(this);
		babyinfo_nicknamelayout.setOnClickListener(this);

		// Non-admins lose the save button; onClick also blocks their other taps.
		if (!FilePreferenceStoreUtil.getInstance(getBaseContext())
				.isAdmin(currentId)) {
			isAdmin = false;
			babyinfo_btn_save.setVisibility(View.GONE);
		}
		// Cached image path is imagePath followed by the device id. If decodeStream returns null,
		// rcbBitmap stays null and a save falls back to the stored receipt without uploading an
		// image.
		File file = new File(ConstantParams.imagePath + currentId);
		try {
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				rcbBitmap = BitmapFactory.decodeStream(inputStream);
				babyinfo_image_headimage.setImageBitmap(rcbBitmap);
				try
				{
				    inputStream.close();
				}
				catch(IOException e)
				{
				    e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.updating_data));
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Non-admins can only use the back text; every other click is dropped.
		if (isAdmin || v.getId() == R.id.babyinfo_tv_babymanage) {
			switch (v.getId()) {
			case R.id.babyinfo_tv_babymanage:
				finish();
				break;
			case R.id.babyinfo_headimagelayout:
				Dialog babyheaddialog = new BabyHeadimageChooseDialog(this, this);
				babyheaddialog.show();
				break;
			case R.id.babyinfo_nicknamelayout:
				Dialog babyNicknamedialog = new BabyNicknameDialog(this, this, babyinfo_tv_nickname.getText().toString());
				babyNicknamedialog.show();
				break;
			case R.id.babyinfo_birthdaylayout:
				Dialog babyBirthdaydialog = new BabyBirthdayDialog(this, this);
				babyBirthdaydialog.show();
				break;
			case R.id.babyinfo_gradelayout:
				Dialog babyGradeDialog = new BabyGradeDialog(this, this);
				babyGradeDialog.show();
				break;
			case R.id.babyinfo_btn_save:
				saveData();
				break;
			// Cancel on first login still saves the current values; the flag only changes the
			// message shown on success.
			case R.id.cancel:
				saveData();
				cancel = true;
				break;
			case R.id.complete:
				saveData();
				break;
			}
		}
	}

	/**
	 * Reads the values from the text views and makes a new builder on every save. With an image,
	 * the upload result arrives as message 3 or 4 and the info upload continues from there;
	 * without one, the stored receipt is used and the info is uploaded at once.
	 */
	private void saveData() {
		// This replaces the progressDialog reference, and unlike the load dialog it stays
		// cancelable.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在保存数据");

		progressDialog.show();
		babyBirthday = babyinfo_tv_birthday.getText().toString();
		babyGrade = babyinfo_tv_grade.getText().toString();
		babyNickName = babyinfo_tv_nickname.getText().toString();
		builder = new Device.Builder(this, currentId);
		if (rcbBitmap != null) {
			EventHandlingPoolUtils.newInstance()
					.execute(
							new UploadImageRunnable(getApplicationContext(),
									rcbBitmap, handler));
		} else {
			receipt = FilePreferenceStoreUtil.getInstance(this).getReceipt(currentId);
			Log.e("receipt", receipt + " receipt ");
			uploadDevInfo();
		}
	}

	/**
	 * These setters change only the displayed text; saveData reads the values back from the views.
	 */
	public void setBabyNickName(String nickName) {
		babyinfo_tv_nickname.setText(nickName);
	}

	public void setBabyBirthday(String babyBirthday) {
		babyinfo_tv_birthday.setText(babyBirthday);
	}

	public void setBabyGrade(String babyGrade) {
		babyinfo_tv_grade.setText(babyGrade);
	}

	/**
	 * Keeps the URI a camera capture writes to, because a request code 1 result is taken from this
	 * URI and not from the returned intent.
	 */
	public void sendcameraUri(Uri cameraUri) {
		this.cameraUri = cameraUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is the camera, 2 the gallery (the picture URI is in data), and 3 the
		// crop started by startPhotoZoom. Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (cameraUri != null) {
					startPhotoZoom(cameraUri);
				}
			} else if (requestCode == 2) {
				// 从相册得到图片
				startPhotoZoom(data.getData());
			} else if (requestCode == 3) {
				// 处理拍照和缩放后返回数据
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop returns a small bitmap under "data". The rounded copy becomes
					// rcbBitmap and the source is recycled 300 ms later. Nothing is uploaded until
					// the user saves.
					final Bitmap bitmap = (Bitmap) extras.getParcelable("data");
					rcbBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					babyinfo_image_headimage.setImageBitmap(rcbBitmap);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!bitmap.isRecycled())
								bitmap.recycle();
						}
					}, 300);
				}
			}
		}
	}

	/**
	 * Asks the crop activity for a 1:1 crop scaled to 100×100 and returned inline as data. The
	 * result comes back as request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

}
