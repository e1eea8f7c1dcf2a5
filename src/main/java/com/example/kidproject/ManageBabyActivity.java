/*
 * Screen for one device, chosen by DemoApplication's deviceId: it shows the cached head image,
 * relation label, grade, birthday and time format, and opens dialogs for the QR code, remote
 * power-off and unbinding. onCreate starts two jobs on the shared pool, the family-member lookup
 * (message 8) and DownloadDevRunnable (DOWNLOAD_DEV_INFO), and shows a progress dialog that
 * mHandler closes only after both have answered. The device reply fills qr_code, nameOfKid and the
 * shared SIM code. It can then start a QR fetch, a SIM lookup and a head-image download whose
 * image is handled as message 6. Message 7 carries the unbind or unfollow outcome; on success,
 * local files, database rows and stored preferences are cleared and the screen finishes.
 */
package com.example.kidproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.db.BabyRunDBManager;
import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.runnable.DownloadDevRunnable;
import com.belratro.runnable.DownloadImageRunnable;
import com.belratro.runnable.UploadDevInfoRunnable;
import com.custom.util.BitmapUtil;
import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.AlertDialog_SelectTimeFormat;
import com.example.customerAlertDialog.BarcodeDialog;
import com.example.customerAlertDialog.RemotePoweroffDialog;
import com.example.customerAlertDialog.UnbindDialog;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.BabyInfoActivity;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back button and five setting rows, picking the action by view id
 * in onClick; the time-format row has its own listener built in initUI.
 */
public class ManageBabyActivity extends Activity implements OnClickListener {

    private RelativeLayout managebaby_headimagelayout;// 头像布局
    private RelativeLayout managebaby_monitor_layout;// 监护人布局
    private TextView managebaby_tv_monitorpepole;
    private RelativeLayout managebaby_erweima;
    private Button managebaby_btn_unbind;
    private RelativeLayout remote_poweroff;
    private ImageView managebaby_image_headimage;
    private TextView managebaby_tv_grade;
    private TextView managebaby_tv_birthday;

    /**
     * Owned here: when message 6 brings a new image this one is recycled before it is replaced,
     * and it is recycled again in onDestroy.
     */
    private Bitmap bitmap;// 控件中显示的头像

    private String relation;
    private String relationTemp;
    protected String relationShip;
    private String useraccount;//当前账号名
    /**
     * Set by parseJSON from the 'primary' field. dowloadHeadIcon compares it with useraccount to
     * hide the admin-only controls.
     */
    private String primaryAccount;//管理员用户名
    /**
     * Copied from DemoApplication in onCreate after initUI has run, so initUI reads
     * DemoApplication's deviceId directly instead of this field.
     */
    private String deviceid = "";
    /**
     * Taken from the device record, or filled by checkQRCode's background thread from the server.
     * checkSimCode does nothing while it is null.
     */
    private String qr_code;//记录二维码,可能为空
    /**
     * Set in initUI from the stored admin info and passed to UnbindDialog. dowloadHeadIcon may
     * change the same controls later but does not touch this flag.
     */
    private boolean isUserAdmin = false;

    private TextView tv_timeShow;

    /**
     * True only between onCreate and the first onResume. This lets onResume skip a second device
     * refresh right after creation but reload from local data on later resumes.
     */
    private boolean activityCreate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_baby1);
        Slidr.attach(this, 0, 0);
        initUI();
        deviceid = DemoApplication.getInstance().deviceId;
        // May be null. Together with deviceid it keys the stored relation label that onResume
        // reads and message 8 writes.
        httpaccountname = new SharedConfig(ManageBabyActivity.this).GetConfig().getString("UserI", null);
        // Family-member lookup; its result reaches mHandler as message 8.
        EventHandlingPoolUtils.newInstance().execute(runnableDownloadAlias);
        //采用多线程更新数据库
        DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this, mHandler, DemoApplication.getInstance().deviceId);
        // When the application marks this device's info as already downloaded, the runnable is
        // told to use local data. containsKey comes first because unboxing a null from get would
        // throw.
        HashMap<String, Boolean> downloadFlag = DemoApplication.getInstance().infoDownloadFlag;
        if (downloadFlag.containsKey(DemoApplication.getInstance().deviceId) && downloadFlag.get(DemoApplication.getInstance().deviceId)) {
            downloadDevRunnable.setDataLocal(true);
        }
        EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
        // Results reach mHandler only after onCreate returns, because both run on the main thread,
        // so this dialog exists before the handler reads it. Touches outside it do not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.updating_data));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        activityCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and shows the last stored relation, falling back to
        // im_baby_relatives. On first start, message 8 may replace it moments later.
        String devRelation = FilePreferenceStoreUtil.getInstance(this).getUserNDevRelation(httpaccountname, deviceid, getString(R.string.im_baby_relatives));
        managebaby_tv_monitorpepole.setText(devRelation);

        // On later resumes, such as after returning from a screen this one started, device info is
        // reloaded from local data so edits made there show up.
        if (!activityCreate) {
            DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this, mHandler, DemoApplication.getInstance().deviceId);
            downloadDevRunnable.setDataLocal(true);
            EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
        }
        activityCreate = false;

    }

    /**
     * Needs the layout from setContentView. It binds views, applies the admin or non-admin layout,
     * loads the cached head image and stored time format, and wires the listeners.
     */
    private void initUI() {
        View titleBar = findViewById(R.id.titleBar_manage);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);

        // 初始化控件
        managebaby_headimagelayout = (RelativeLayout) findViewById(R.id.managebaby_headimagelayout);
        managebaby_btn_unbind = (Button) findViewById(R.id.managebaby_btn_unbind);
        remote_poweroff = (RelativeLayout) findViewById(R.id.remote_poweroff);
        managebaby_monitor_layout = (RelativeLayout) findViewById(R.id.managebaby_monitor_layout);
        managebaby_image_headimage = (ImageView) findViewById(R.id.managebaby_image_headimage);
        managebaby_erweima = (RelativeLayout) findViewById(R.id.managebaby_erweima);
        managebaby_tv_grade = (TextView) findViewById(R.id.managebaby_tv_grade);
        managebaby_tv_birthday = (TextView) findViewById(R.id.managebaby_tv_birthday);
        managebaby_tv_monitorpepole = (TextView) findViewById(R.id.managebaby_tv_monitorpepole);

        boolean isAdmin = FilePreferenceStoreUtil.getInstance(getBaseContext()).isAdmin(DemoApplication.getInstance().deviceId);
        // Non-admins lose the remote power-off row, and the unbind button is relabelled
        // cancel_follow.
        if (!isAdmin) {
            //非管理员 远程关机布局不显示 解绑按钮改名
            isUserAdmin = false;
            remote_poweroff.setVisibility(View.GONE);
            managebaby_btn_unbind.setText(R.string.cancel_follow);
        } else {
            //管理员
            isUserAdmin = true;
        }


        title.setText(R.string.manage_baby);
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(this);
        // 添加监听
        managebaby_headimagelayout.setOnClickListener(this);
        managebaby_btn_unbind.setOnClickListener(this);
        remote_poweroff.setOnClickListener(this);
        managebaby_monitor_layout.setOnClickListener(this);
        managebaby_erweima.setOnClickListener(this);


        // The head image is cached as a file named by the device id under
        // ConstantParams.imagePath. With no file, the layout's default image stays. If
        // decodeStream returns null, the ImageView is cleared.
        File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
        try {
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fileInputStream);//导入图片
                managebaby_image_headimage.setImageBitmap(bitmap);
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        tv_timeShow = (TextView) findViewById(R.id.tv_timeShow);
        // No stored format for this device, or a stored value other than 12 or 24, shows the
        // 24-hour label.
        if (getTimeFormatFromNative() == null) {
            tv_timeShow.setText("24小时制");
        } else {
            tv_timeShow.setText(getTimeFormatFromNative());
        }


        RelativeLayout rl_timeFormat = (RelativeLayout) findViewById(R.id.rl_selectTimeFormat);
        rl_timeFormat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final AlertDialog_SelectTimeFormat dialog = new AlertDialog_SelectTimeFormat(ManageBabyActivity.this);
                // Preselects the option matching the label shown now.
                dialog.setUI(tv_timeShow.getText().toString());
                // Chooses 12-hour. The dialog is marked at once, but the label and the stored
                // value change only after the server returns HTTP 200, and the dialog closes
                // either way.
                dialog.setNegativeButton("", new OnClickListener() {//12小时制
                    @Override
                    public void onClick(View v) {
                        dialog.setUI("12小时制");
                        new AsyncTask<String, Void, String>() {
                            protected String doInBackground(String... params) {
                                // Runs off the UI thread and sends "12". Any status other than
                                // HTTP_OK gives null, which onPostExecute reports as a failure.
                                CSSResult<Integer, String> timeFormatResult = HttpUtils.newInstance(ManageBabyActivity.this).setTimeFormat(DemoApplication.getInstance().deviceId, String.valueOf(12));
                                if (timeFormatResult.getStatus() == HttpURLConnection.HTTP_OK) {
                                    return "ok";
                                }
                                return null;
                            }

                            // Runs on the UI thread, so it may update tv_timeShow and dismiss the
                            // dialog.
                            protected void onPostExecute(String result) {
                                if ("ok".equals(result)) {
                                    ToastUtil.show(ManageBabyActivity.this, "时间格式设置成功");
                                    tv_timeShow.setText("12小时制");
                                    writeTimeFormatToNative("12小时制");
                                } else {
                                    ToastUtil.show(ManageBabyActivity.this, "时间格式设置失败");
                                }
                                dialog.dismiss();
                            }

                        }.execute();
                    }
                });
                // Chooses 24-hour, with the same flow as the 12-hour button and the value 24.
                dialog.setPositiveButton("", new OnClickListener() {//24小时制
                    @Override
                    public void onClick(View v) {
                        dialog.setUI("24小时制");
                        new AsyncTask<String, Void, String>() {
                            protected String doInBackground(String... params) {

                                CSSResult<Integer, String> timeFormatResult = HttpUtils.newInstance(ManageBabyActivity.this).setTimeFormat(DemoApplication.getInstance().deviceId, String.valueOf(24));
                                if (timeFormatResult.getStatus() == HttpURLConnection.HTTP_OK) {
                                    return "ok";
                                }
                                return null;
                            }

                            protected void onPostExecute(String result) {
                                if ("ok".equals(result)) {
                                    ToastUtil.show(ManageBabyActivity.this, "时间格式设置成功");
                                    tv_timeShow.setText("24小时制");
                                    writeTimeFormatToNative("24小时制");
                                } else {
                                    ToastUtil.show(ManageBabyActivity.this, "时间格式设置失败");
                                }
                                dialog.dismiss();
                            }
                        }.execute();
                    }
                });


            }
        });


    }


    /**
     * Stores the format per device in a preferences file named "timeFormat" plus the device id. A
     * label other than the two known ones commits no change. commit writes synchronously.
     */
    private void writeTimeFormatToNative(String format) {
        SharedPreferences share = getSharedPreferences("timeFormat" + DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        if (format.equals("24小时制")) {
            edit.putInt("timeFormat", 24);
        } else if (format.equals("12小时制")) {
            edit.putInt("timeFormat", 12);
        }
        edit.commit();
    }

    /**
     * Reverse of writeTimeFormatToNative: a stored 24 or 12 maps back to its label, while the -1
     * default or any other number gives null.
     */
    private String getTimeFormatFromNative() {
        SharedPreferences share = getSharedPreferences("timeFormat" + DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
        int timeformat = share.getInt("timeFormat", -1);
        if (timeformat == 24) {
            return "24小时制";
        } else if (timeformat == 12) {
            return "12小时制";
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Picks this user's relation from the family-member reply. 'list' maps account names to
     * relations and 'me' names this account, so {"me":"a","list":{"a":"Dad"}} yields "Dad". It
     * also fills primaryAccount, which is "" when 'primary' is missing. If 'list' is absent or
     * parsing fails, the relation field keeps its earlier value, which is null on first use.
     */
    private String parseJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String state = jsonObject.optString("state");
            Log.e("state ", state + " #####");
            JSONObject list = jsonObject.optJSONObject("list");
            String me = jsonObject.optString("me");
            primaryAccount = jsonObject.optString("primary");
            if (list != null) {
                relation = list.optString(me);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return relation;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.managebaby_headimagelayout:
                Intent intent = new Intent(this, BabyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.managebaby_monitor_layout:

                Intent relationIntent = new Intent(this, Activity_ManageBaby_RelationShip.class);
                startActivity(relationIntent);
                break;
            case R.id.managebaby_erweima:
                String deviceId = DemoApplication.getInstance().deviceId;
                String simCode = DemoApplication.getInstance().simCode;

                // A device id whose second character is '7' or '6', with no SIM code in memory,
                // takes the code stored for that id and caches it in DemoApplication. The id must
                // have at least two characters here.
                if ("".equals(simCode) && (deviceId.charAt(1) == '7' || deviceId.charAt(1) == '6')) {
                    simCode = FilePreferenceStoreUtil.getInstance(getApplicationContext()).getCurrentDeviceSimCode(deviceId);
                    DemoApplication.getInstance().simCode = simCode;
                }

                // qr_code and nameOfKid are still null if the device record has not arrived yet.
                Dialog barcodeDialog = new BarcodeDialog(this, qr_code, deviceId, simCode, nameOfKid, this);
                barcodeDialog.show();

                break;
            case R.id.remote_poweroff:
                Dialog remotepoweroffDialog = new RemotePoweroffDialog(this, this);
                remotepoweroffDialog.show();
                break;
            case R.id.managebaby_btn_unbind:

                // mHandler's message 7 branch handles the outcome: arg1 0 means unbind and 1 means
                // unfollow.
                Dialog unbindDialog = new UnbindDialog(this, this, mHandler, isUserAdmin);
                unbindDialog.show();
                break;

            case R.id.titlebar_back:
                this.finish();
                break;
            default:
                break;
        }
    }


    /**
     * deleteDevInfo must run before DemoApplication's deviceId is cleared, because it reads that
     * id. It then blanks the user's stored current device, calls deviceList and closes the screen.
     */
    private void unfollowSuccess() {
        String did = deleteDevInfo();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).removeAdminInfo(did);
        DemoApplication.getInstance().deviceId = "";
        HttpUtils.newInstance(getBaseContext()).deviceList();
        String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, "");
        ToastUtil.show(getBaseContext(), "成功取消关注");
        this.finish();
    }

    /**
     * Same steps as unfollowSuccess, plus clearing the device's white-list flag.
     */
    private void unbindDeviceSuccess() {
        String did = deleteDevInfo();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).removeAdminInfo(did);
        DemoApplication.getInstance().deviceId = "";
        HttpUtils.newInstance(getBaseContext()).deviceList();
        String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, "");
        FilePreferenceStoreUtil.getInstance(getBaseContext()).setWhiteList(did, false);


        ToastUtil.show(getBaseContext(), getString(R.string.unbind_succ));
        this.finish();
    }

    /**
     * Deletes this device's cached head image, its rows in the device, safe-zone and
     * location-history tables, its BabyRunDBManager data, and its stored receipt and award. It
     * returns the id so callers can go on after DemoApplication's id is cleared.
     */
    private String deleteDevInfo() {
        File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
        Log.e("unbindDeviceSuccess ", ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
        boolean delete;
        if (file.exists()) {
            delete = file.delete();
            Log.e("delete ", delete + "");
        }

        SQLiteDBHelper.getInstance(getBaseContext()).execSQL("delete from device_table where devID='" + DemoApplication.getInstance().deviceId + "';");
        SQLiteDBHelper.getInstance(getBaseContext()).execSQL("delete from safe_zone_table where id_device='" + DemoApplication.getInstance().deviceId + "';");
        SQLiteDBHelper.getInstance(getBaseContext()).execSQL("delete from loc_his_table where did='" + DemoApplication.getInstance().deviceId + "';");

        String did = DemoApplication.getInstance().deviceId;
        BabyRunDBManager.getInstance(this).removeDbInfoByPid(did);
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeReceipt(did, null);
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeAward(did, "");
        return did;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // When the device record is ready, it keeps the QR code, child name and SIM code.
                // checkQRCode and checkSimCode may then start lookups, and dowloadHeadIcon fills
                // the labels and asks for the image.
                case DownloadDevRunnable.DOWNLOAD_DEV_INFO:// 数据库更新，该设备的数据下载完成，更新UI
                    downloadDeviceInfoExcuted = true;
                    Device dev = (Device) msg.obj;
                    qr_code = dev.getQrCode();
                    nameOfKid = dev.getNameOfKid();
                    // Can set the SIM code to null or "", both of which checkSimCode treats as
                    // missing.
                    DemoApplication.getInstance().simCode = dev.getSimCode();
                    useraccount = FilePreferenceStoreUtil.getInstance(ManageBabyActivity.this).getUsername();
                    checkQRCode(dev);
                    checkSimCode(dev);//检测sim卡
                    dowloadHeadIcon(dev);
                    break;
                // The image is in the data bundle under "image". The old bitmap is recycled before
                // its rounded copy takes its place, and the source is recycled after copying. A
                // null image returns early, which also skips the dialog check below.
                case 6:
                    Bitmap bitmapSource = msg.getData().getParcelable("image");
                    if (bitmapSource != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = BitmapUtil.getRoundedCornerBitmap(bitmapSource);
                        bitmapSource.recycle();
                        managebaby_image_headimage.setImageBitmap(bitmap);
                        EventHandlingPoolUtils.newInstance().saveBitmap(bitmap);
                    } else {
                        return;
                    }
                    break;
                // arg1 chooses the action, 0 for unbind and 1 for unfollow. The "unbindDevice" int
                // holds the HTTP status, and only 200 runs the cleanup, which finishes the
                // activity.
                case 7:
                    if (msg.getData().getInt("unbindDevice") == HttpURLConnection.HTTP_OK) {
                        if (msg.arg1 == 0) {
                            unbindDeviceSuccess();//解绑设备取消关注
                        } else if (msg.arg1 == 1) {
                            unfollowSuccess();
                        }
                    } else {
                        if (msg.arg1 == 0) {
                            ToastUtil.show(getBaseContext(), getString(R.string.unbind_fail));
                        }
                        if (msg.arg1 == 1) {
                            ToastUtil.show(getBaseContext(), "取消关注失败");
                        }
                    }
                    break;
                // obj is the family-member JSON, or null when the request did not return HTTP 200.
                // An empty or null relation shows the elder string; a failed request shows
                // im_baby_relatives. The label is stored for onResume in both cases.
                case 8:
                    downloadAccInfoExcuted = true;
                    String result = (String) msg.obj;
                    String relation;
                    if (result != null) {
                        relation = parseJSON(result);
                        if ("".equals(relation) || relation == null) {
                            relation = getString(R.string.elder);
                        }
                        managebaby_tv_monitorpepole.setText(relation);
                    } else {
                        ToastUtil.show(getBaseContext(), getString(R.string.get_relation_fail));
                        relation = getString(R.string.im_baby_relatives);
                        managebaby_tv_monitorpepole.setText(relation);
                    }
                    FilePreferenceStoreUtil.getInstance(getBaseContext()).storeUserNDevRelation(httpaccountname, deviceid, relation);
                    break;
            }
            // Both flags must be set, in either order, before the dialog closes.
            if (downloadAccInfoExcuted && downloadDeviceInfoExcuted && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Runs only when the device record had no QR code. It fetches 'qr' on a plain thread,
        // writes qr_code off the UI thread, and then runs checkSimCode on that thread. A failed
        // parse leaves qr_code null so nothing follows; a missing 'qr' gives "", which counts as
        // known.
        private void checkQRCode(final Device dev) {
            //从服务器获取二维码
            if (qr_code == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CSSResult<Integer, String> qr_view = HttpUtils.newInstance(getBaseContext()).qr_view(deviceid);
                        if (qr_view != null && qr_view.getStatus() == HttpURLConnection.HTTP_OK) {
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

        private void checkSimCode(final Device dev) {
            // The SIM lookup only runs once a QR code is known, for ids containing "c7" while no
            // SIM code (null or "") is held in memory. A stored code wins; otherwise the server is
            // asked.
            if (qr_code != null) {//对于传送模块已经设置好的设备
                if (dev.getDevice_id().contains("c7") && (DemoApplication.getInstance().simCode == null
                        || "".equals(DemoApplication.getInstance().simCode))) {
                    String simCode = FilePreferenceStoreUtil.getInstance(getBaseContext()).getCurrentDeviceSimCode(dev.getDevice_id());
                    if (!simCode.equals("")) {
                        DemoApplication.getInstance().simCode = simCode;
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The server is asked with the QR code, and only state 1 is acted
                                // on. Its 'no' becomes the SIM code in memory and in storage under
                                // deviceid, and a rebuilt record is uploaded. Other states,
                                // replies other than 200, or JSON without 'state' change nothing.
                                CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext()).judgeSettingIOT(qr_code);
                                if (result.getStatus() == HttpURLConnection.HTTP_OK) {
                                    JSONObject jsonObj;
                                    try {
                                        jsonObj = new JSONObject(result.getResp());
                                        int state = jsonObj.getInt("state");
                                        switch (state) {
                                            case 1:
                                                String simCode = jsonObj.getString("no");
                                                DemoApplication.getInstance().simCode = simCode;
                                                FilePreferenceStoreUtil.getInstance(getBaseContext()).StoreDeviceSimCode(deviceid, simCode);
                                                // Copies the received record's fields into a new one
                                                // with modeType 1 and the SIM and QR codes filled
                                                // in.
                                                Device device = new Device.Builder(getBaseContext(), dev.getDevice_id())
                                                        .birthday(dev.getBirthday())
                                                        .nameOfKid(dev.getNameOfKid())
                                                        .grade(dev.getGrade())
                                                        .modeType(1)
                                                        .receipt(dev.getReceipt())
                                                        .admin(dev.getAdmin())
                                                        .simCode(simCode)
                                                        .qrCode(qr_code)
                                                        .build();
                                                EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(getApplicationContext(), device, false, null));
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    };
    private ProgressDialog progressDialog;

    /**
     * When primaryAccount and useraccount are both set and differ, it applies the non-admin
     * layout. If message 8 has not arrived, primaryAccount is still null and nothing changes. It
     * then sets the birthday and grade labels and starts DownloadImageRunnable on the pool with
     * the receipt and local data allowed.
     */
    private void dowloadHeadIcon(Device dev) {//下载头像图标
        if (dev != null) {
            if ((primaryAccount != null && useraccount != null) && (!primaryAccount.equals(useraccount))) {
                remote_poweroff.setVisibility(View.GONE);
                managebaby_btn_unbind.setText(R.string.cancel_follow);
            }
            if (dev.getBirthday() != null) {
                managebaby_tv_birthday.setText(getString(R.string.birth_title_manage_baby) + dev.getBirthday());
            }
            if (dev.getGrade() != null) {
                managebaby_tv_grade.setText(getString(R.string.baby_title_manage_baby) + dev.getGrade());
            }

            DownloadImageRunnable downloadImg = new DownloadImageRunnable(getBaseContext(), mHandler, dev.getDevice_id());
            downloadImg.setReceipt(dev.getReceipt());
            downloadImg.setLocalData(true);
            EventHandlingPoolUtils.newInstance().execute(downloadImg);
        }
    }

    protected String httpaccountname;
    protected String httpdevicename;
    protected String httpdevices;
    protected String httpbirthday;
    protected String httpgrade;
    protected String nameOfKid;

    /**
     * Runs on the pool and posts message 8 in both cases: with the response body as obj on HTTP
     * 200, and with a null obj otherwise, so the handler sets downloadAccInfoExcuted either way.
     */
    Runnable runnableDownloadAlias = new Runnable() {
        @Override
        public void run() {
            CSSResult<Integer, String> familyMember = HttpUtils.newInstance(ManageBabyActivity.this).
                    getFamilyMember(DemoApplication.getInstance().deviceId);
            Message msg = new Message();
            msg.what = 8;
            if (familyMember.getStatus() == HttpURLConnection.HTTP_OK) {
                msg.obj = familyMember.getResp();
            }
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Set by the DOWNLOAD_DEV_INFO and message 8 branches and never cleared; the progress dialog
     * waits for both.
     */
    protected boolean downloadDeviceInfoExcuted;
    public boolean downloadAccInfoExcuted;

    /**
     * Changes only the label shown and relationTemp. It does not store the value, so onResume
     * shows the stored relation again.
     */
    public void setMonitorPepole(String monitorpepole) {
        this.relationTemp = monitorpepole;
        managebaby_tv_monitorpepole.setText(monitorpepole);
    }
}
