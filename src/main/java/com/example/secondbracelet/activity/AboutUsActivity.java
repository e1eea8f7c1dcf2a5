/*
 * Shows the about screen: a titled bar with a back button, three rows that open other activities,
 * and the watch firmware version. The version text first shows the cached preference value. A
 * background device-info request then replaces both the cache and the text when it returns HTTP
 * 200.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.kidproject.R;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity {

    private TextView tv_watch_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Lets a swipe gesture close the activity, the same as the back button.
        Slidr.attach(this, 0, 0);

        View titleBar = findViewById(R.id.titleBar_about);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        tv_watch_version = (TextView)findViewById(R.id.watch_version);
        // The cached version appears immediately and stays if the refresh below fails.
        tv_watch_version.setText(FilePreferenceStoreUtil.getInstance(getBaseContext()).getDevVersion());
        View gf = findViewById(R.id.gf);

        title.setText("关于我们");
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });

        gf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUsActivity.this,
                        OfficialNet.class));

            }
        });

        View wx = findViewById(R.id.wx);
        wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              startActivity(new Intent(AboutUsActivity.this, Wx.class));
            }
        });

        View qa = findViewById(R.id.qa);
        qa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUsActivity.this,
                        Activity_NormalProblem.class));
            }
        });


        // The anonymous task holds the activity, and onPostExecute runs on the UI thread, where
        // tv_watch_version may be updated.
        new AsyncTask<Void, Void, CSSResult<Integer,String>>() {
            @Override
            protected CSSResult<Integer,String> doInBackground(Void... params) {
                // The device ID comes from the application singleton at request time.
                String deviceId =  DemoApplication.getInstance().deviceId;
                return HttpUtils.newInstance(getBaseContext()).getDeviceInfo(deviceId);
            }

            @Override
            protected void onPostExecute(CSSResult<Integer,String> result) {
                super.onPostExecute(result);
                // Any other status leaves both the cache and the displayed text unchanged.
                if(result.getStatus() == HttpURLConnection.HTTP_OK){
                    Log.e("result.getResp() ",result.getResp()+"");
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResp());
                        // optString returns "" for a missing key. With qsc_ver "1.2" and wifi_ver
                        // "3.4", the text becomes "固件版本 1.2/3.4".
                        String qsc_Version = jsonObject.optString("qsc_ver");
                        String wifi_Version = jsonObject.optString("wifi_ver");
                        // Saved first, so the next visit shows this version before its own request
                        // finishes.
                        FilePreferenceStoreUtil.getInstance(getBaseContext()).setDevVersion("固件版本 "+qsc_Version+"/"+wifi_Version);
                        tv_watch_version.setText("固件版本 "+qsc_Version+"/"+wifi_Version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }
}
