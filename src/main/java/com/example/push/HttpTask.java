/*
 * Fetches either a device's latest location or its audio manifest over HTTP on a background
 * thread, depending on flag, while holding the shared locker monitor. For a location, it parses
 * the fields and may correct the coordinates before starting an asynchronous reverse geocode.
 * onRegeocodeSearched then reads the fields that getLoc left behind, stores the record and posts a
 * LocBean to httpHandle. For audio, the manifest is logged and a DownloadAudioRunnable is queued
 * on the pool. locker is notified once the request has been handled, before any geocode result can
 * arrive.
 */
package com.example.push;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.runnable.DownloadAudioRunnable;
import com.custom.util.CMD_TYPE;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.GpsCorrect;
import com.custom.util.HttpUtils;
import com.custom.util.StoreMonitorLog;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HttpTask extends AsyncTask<Void, Void, String> implements GeocodeSearch.OnGeocodeSearchListener {

  private GeocodeSearch geocoderSearch;
  private Handler httpHandle;
  private String tk;
  /**
   * locker is supplied by the caller and held for the whole of doInBackground. Other threads
   * waiting on it are woken by the notify at its end.
   */
  private Object locker, locker_geocode = new Object();
  /**
   * Holds at most one element, the latest location response, which getLoc puts at index 0. It is
   * passed to every StoreMonitorLog call.
   */
  private JSONArray jsonArray = new JSONArray();
  private Context context;
  /**
   * Flags 3 and 4 leave this unchanged, so those calls store the value left by earlier steps, IDLE
   * on a fresh task.
   */
  private CMD_TYPE cmd_type = CMD_TYPE.IDLE;
  private boolean isEmergency;
  private long timestamp;
  private String address;
  /**
   * flag chooses the request: 0 means an emergency location, 1 a normal location, 4 a location
   * that keeps cmd_type, and 2 or 3 audio with that push flag.
   */
  private int from, range, flag;
  private double longitude;
  private double latitude;
  private String deviceid, battery;
  private String c_address;

  public HttpTask(int flag, Context context, String deviceid, String tk, Object locker,
      Handler httpHandle, GeocodeSearch geocoderSearch) {
    this.flag = flag;
    this.context = context;
    this.deviceid = deviceid;
    this.tk = tk;
    this.locker = locker;
    this.httpHandle = httpHandle;
    this.geocoderSearch = geocoderSearch;
    // Registering here replaces any listener already set on the GeocodeSearch, so each task must
    // be given its own.
    geocoderSearch.setOnGeocodeSearchListener(this);
  }

  @Override
  protected String doInBackground(Void... params) {
    synchronized (locker) {
      CSSResult<Integer, String> report = null;

      if (flag == 0 || flag == 1 || flag == 4) {
        report = HttpUtils.newInstance(context).getGPSLoc(deviceid, true);
      }

      if (flag == 2 || flag == 3) {
        report = HttpUtils.newInstance(context).getAudioResource(deviceid, tk, true);
      }

      // Any status other than 200 skips parsing entirely and goes straight to the notify.
      if (200 == report.getStatus()) {

        switch (flag) {
          case 0:
            cmd_type = CMD_TYPE.EMERGENCY_LOC;
            isEmergency = true;
            getLoc(report);
            break;
          case 1:
            cmd_type = CMD_TYPE.NORMAL_LOC;
            getLoc(report);
            break;
          case 2:
            cmd_type = CMD_TYPE.RECORD;
            getAudio(report, 2);
            break;
          case 3:
            getAudio(report, 3);
            break;
          case 4:
            getLoc(report);
            break;

          default:
            break;

        }

      }

      // This must stay inside the synchronized block, or notify throws
      // IllegalMonitorStateException. It runs whether or not the request succeeded, and for
      // locations it runs before the geocode callback.
      locker.notify();

    }

    return null;
  }

  /**
   * Reads fn, r and ts from the response, logs them with the current tk, then hands the download
   * to the pool. tk must parse as an integer or Integer.valueOf throws.
   */
  private void getAudio(CSSResult<Integer, String> report, int pushFlag) {

    Log.e("************* ", "************* getAudio ************* ");

    try {
      JSONObject jsonObject = new JSONObject(report.getResp());
      // getString throws if fn, r or len is absent, which skips both the log entry and the
      // download.
      final String fn = jsonObject.getString("fn");
      final String r = jsonObject.getString("r");
      @SuppressWarnings("unused")
      final String len = jsonObject.getString("len");
      // optLong yields 0 when "ts" is missing.
      timestamp = jsonObject.optLong("ts");
      StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(
          deviceid, Integer.valueOf(tk), timestamp, c_address,
          "record_manifest", fn, r, true, false,
          jsonArray, cmd_type);
      DownloadAudioRunnable downloadAudioRunnable = new DownloadAudioRunnable(httpHandle, context);
      downloadAudioRunnable.setPushFlag(pushFlag);
      downloadAudioRunnable.setFileid(fn);
      downloadAudioRunnable.setReceipt(r);
      downloadAudioRunnable.setDeviceid(deviceid);
      EventHandlingPoolUtils.newInstance().execute(downloadAudioRunnable);
      // Reset only after the download is queued. A JSONException leaves the RECORD value in place.
      cmd_type = CMD_TYPE.IDLE;
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }

  private void getLoc(CSSResult<Integer, String> report) {

    try {
      JSONObject jsonObject = new JSONObject(report.getResp());
      // The first response is appended, and later ones overwrite index 0, so the array never grows
      // past one entry.
      if (jsonArray.length() == 0)
        jsonArray.put(jsonObject);
      else
        jsonArray.put(0, jsonObject);
      // Missing keys give defaults: 0 for optLong and optInt, NaN for optDouble, and "" for
      // optString.
      timestamp = jsonObject.optLong("timestamp");
      longitude = jsonObject.optDouble("longitude");
      latitude = jsonObject.optDouble("latitude");
      battery = jsonObject.optString("battery");
      address = jsonObject.optString("addr");
      from = jsonObject.optInt("from");
      range = jsonObject.optInt("range");
      if (from == 1) {// 坐标纠偏
        // transform returns the pair as [latitude, longitude], matching the order in which it was
        // called.
        double[] transferedCoor = (new GpsCorrect()).transform(latitude, longitude);
        latitude = transferedCoor[0];
        longitude = transferedCoor[1];
      }
      Log.e("ht", "0");
      // The result arrives asynchronously in onRegeocodeSearched, which reads timestamp,
      // longitude, latitude, battery, from and range from these fields.
      initGeoSearch(latitude, longitude);

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onPostExecute(String result) {

  }

  private void initGeoSearch(double latitude, double longitude) {
    LatLonPoint latlonPoint = new LatLonPoint(latitude, longitude);
    // The query uses a 5.0 search radius and AMAP coordinates.
    RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 5.0f, GeocodeSearch.AMAP);
    geocoderSearch.getFromLocationAsyn(query);

  }

  @Override
  public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

  }

  @Override
  public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    // currentTk is a fresh local set to "", so the tk check below blocks only when tk itself is
    // empty.
    String currentTk = "";
    if (rCode == 0) {
      if (result != null && result.getRegeocodeAddress() != null
          && result.getRegeocodeAddress().getFormatAddress() != null && !currentTk.equals(tk)) {
        currentTk = tk;
        String addressName =
            result.getRegeocodeAddress().getFormatAddress() + "附近";
        c_address = addressName;
        // Keeps the text after the first "市". For "A市B路附近" this gives "B路附近". Without "市", indexOf
        // returns -1 and the whole string is kept.
        c_address = addressName.substring(addressName.indexOf("市") + 1);
        Log.e("地址", addressName);
        LocBean locBean = new LocBean(timestamp, longitude, latitude,
            battery, c_address, from, range,deviceid);
        // The remote log gets the full addressName, while the LocBean gets the trimmed c_address.
        // Integer.valueOf throws if tk is not numeric.
        StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(
            deviceid, Integer.valueOf(currentTk), timestamp, addressName,
            "gps_loc", null, null, true,
            isEmergency, jsonArray, cmd_type);

        // Handler receivers get what 0, the LocBean as obj, and the device name under "nameOfKid".
        Bundle bundle = new Bundle();
        bundle.putString("nameOfKid", getNameFromDB());
        Message msg = new Message();
        Log.e("ht", "3");
        msg.what = 0;
        msg.obj = locBean;
        msg.setData(bundle);
        httpHandle.sendMessage(msg);// send
      }
    }
  }

  private String getNameFromDB() {
    Cursor cur = getDataAccordingToDeviceid(deviceid);
    String name = "";
    if (cur.moveToFirst()) {
      // Walks every matching row and keeps only the last devName. With no rows the result is "".
      do {
        name = cur.getString(cur
            .getColumnIndex("devName"));
      } while (cur.moveToNext());
    }
    cur.close();
    return name;
  }

  private Cursor getDataAccordingToDeviceid(String deviceid) {
    return SQLiteDBHelper
        .getInstance(context)
        .rawQuery(
            "select * from device_table where devID = ?",
            new String[] {deviceid});
  }
}
