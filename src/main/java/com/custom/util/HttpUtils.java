/*
 * Wraps one lazily created CSSApi client behind a single shared instance and turns app actions
 * into named cloud requests. Callers get the instance from newInstance and may seed credentials
 * with SetUserInfo. Each request method then builds a string map of parameters, or passes bytes,
 * and forwards it through checkCSSApi to one of several client calls: control for commands to a
 * device, resource for reads about a device, dev for binding and sharing, account, or the file
 * transfer and sync calls. Control, resource and sync calls carry DEVICE_TYPE. The client is
 * shared state: nullCssApi drops it, and the next request rebuilds it from the stored username and
 * password.
 */
package com.custom.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.example.push.DemoApplication;
import com.example.push.Utils;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理云向云端发送请求
 */
public class HttpUtils {
	// 静态执行区
	private static HttpUtils httpUtils;
	/**
	 * Context from the first newInstance call. The static instance keeps it for the life of the
	 * process and uses it to build the client, reach FilePreferenceStoreUtil and read push
	 * meta-data.
	 */
	private Context context;
	// 首次使用时按已保存的账号创建
	private CSSApi mcssApi;

	/** 一些静态变量 **/

	private static final String DEVICE_TYPE = "pt33";

	private static final String INFO = "info";

	public static final String FILE_TK = "file_tk";

	/** 多媒体相关 **/
	// 录音
	public static final String RECORD = "record";
	public static final String CMD_REPORT = "cmd_report";
	// 录音清单
	public static final String GETRECORD = "record_manifest";

	// 音频资源
	public final static String TALK_TO_WATCH = "hello_lt";// 家长说话留言给手表
	public final static String HELLO_RECORD = "hello_record";// 家长听取手表留言
	public final static String HELLO_RECORD_LIST = "hello_record_list";// 获取手表留言列表

	/** 普通定位类 **/

	// GPS定位
	public static final String NORMAL_LOC = "normal_loc";
	public static final String RECORD_LOC = "record_loc";

	public static final String GPS_LOC = "gps_loc";
	// 获取历史轨迹
	public static final String GPS_HISTORY = "gps_history";
	// 紧急定位
	public static final String EMEGENCY_LOC = "urgent_loc";
	public static final String AUTO_LOC = "auto_loc";
	// 安全区
	public static final String SEC_ZONE = "seczone";// 安全区
	public static final String SZ_EVENTS = "sz_events";// 安全区事件查询
	/** 终端类 **/
	// 绑定设备，成功获取设备ID
	public static final String BIND = "bind";
	public static final String BIND_ID = "bind_pid";// 通过设备ID绑定设备
	// 解绑设备
	public static final String UNBIND = "unbind";
	public static final String FOLLOW_REQ = "follow_req";
	public static final String QR_VIEW = "qr_review";
	public static final String CHECK_FOLLOW_VAL_CODE = "check_follow_val_code";
	// 获取设备列表
	public static final String DEVLIST = "list";
	// 分享设备
	public static final String MEMBERS = "members";// 获取已分享设备成员
	// 修改对该设备的显示的别名
	public static final String ALIAS = "alias";
	// 停用设备
	public static final String DEACTIVE = "deactive";
	// 获取短信验证接口的临时验证码
	public static final String TK_SN = "tk_sn";
	// 获取监听信息
	public static final String MONITOR_LOGS = "logs";
	/**
	 * Same request name as MONITOR_LOGS. getMsgLogs and getMonitorLogs tell the two apart only by
	 * the type parameter, 1 and 0.
	 */
	public static final String MSG_LOGS = "logs";
	// 智能终端关机
	public static final String SHUTDOWN = "shutdown";
	// 精灵的计步
	public static final String STAT_STEP = "stat_steps";
	// 精灵计步 根据具体日期
	public static final String STAT_STEPS_WITH_DATE = "stat_steps_with_date";
	// 同步属性
	public static final String PATCH_TID = "patch_tid";

	// 判断是不是合作商设备
	public static final String VERIFY_IOT = "verify_iot";
	// 更换推送频道
	public static final String BIND_PUSH = "bind_push_2";
	public static final String UNBIND_PUSH = "unbind_push";
	public static final String TIME_FORMAT = "time_format";
	/**
	 * Used by both updateWhiteList and updateZone, which differ only in the fn value and the sync
	 * flag.
	 */
	public static final String UPDATE_ZONE = "update_zone";
	/** 首页仪表类 **/
	public static final String BONUS_INCRE = "bonus_incre";
	public static final String BONUS_TOP = "bonus_top";
	public static final String BonusStat = "bonus_stat";

	/** 账号类 **/
	public static final String PWD_LOST = "pwd_lost";
	public static final String PWD_NEW = "pwd_new";
	public static final String ACCOUNT_FILE_ID = "account_pt30";

	// 头像接口参数
	public static final String HEAD_IMG_FILE_ID = "head_image_pt30";

	/**
	 * Prefix for the sync file id used by the award methods: device "42" gives "aw_42".
	 */
	private static final String AW_PREFIX = "aw_";

	/**
	 * Private so that instances come only from newInstance.
	 */
	private HttpUtils(Context context) {
		this.context = context;
	}

	/**
	 * Creates the client from the given credentials and stores them only when no client exists
	 * yet; if one is already present, the arguments are neither used nor stored. The stored pair
	 * is what checkCSSApi reads when it rebuilds the client later, for example after nullCssApi.
	 * Returns the static instance for chaining.
	 */
	public HttpUtils SetUserInfo(String username, String psw) {
		if (mcssApi == null) {
			mcssApi = new CSSApi(context, DemoApplication.getInstance().appKey,
					DemoApplication.getInstance().appSecret, username, psw);

			FilePreferenceStoreUtil.getInstance(context).storeUsername(username);
			FilePreferenceStoreUtil.getInstance(context).storePassword(psw);
		}
		return httpUtils;

	}

	/**
	 * Builds the client from the stored credentials now, rather than on the first request.
	 */
	public HttpUtils newCSSApi() {
		checkCSSApi();
		return httpUtils;
	}

	/**
	 * Accessor behind the request methods: returns the existing client, or builds one from the
	 * DemoApplication app key and secret plus the username and password read from
	 * FilePreferenceStoreUtil.
	 */
	private CSSApi checkCSSApi() {
		if (mcssApi == null) {
			mcssApi = new CSSApi(context, DemoApplication.getInstance().appKey,
					DemoApplication.getInstance().appSecret, FilePreferenceStoreUtil.getInstance(context)
							.getUsername(), FilePreferenceStoreUtil.getInstance(context).getPassword());
		}
		return mcssApi;
	}

	// 实例化httpparam
	public static HttpUtils newInstance(Context context) {
		// Returns one shared instance. The Context of the first call is kept, and Context
		// arguments on later calls are ignored.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(context);
		}
		return httpUtils;
	}

	/**
	 * 监听回调
	 * 
	 * @param asyncInterface
	 */
	public void registerCallBack(HttpAsyncCallBack asyncInterface) {
		// The callback is wrapped and immediately read back, so the client is handed the callback
		// object itself.
		WeakReference<HttpAsyncCallBack> ref = new WeakReference<HttpAsyncCallBack>(asyncInterface);
		checkCSSApi().registerCallback(ref.get());
	}

	public void unregisterCallBack(HttpAsyncCallBack asyncInterface) {
	}

	public CSSResult<Integer, String> getToken() {

		// Requests a token from the account endpoint with no parameters and the final flag set to
		// true.
		return checkCSSApi().account("token", null, true);
	}

	/**
	 * 发送单次gps定位
	 * 
	 * @param deviceId
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> startGPSLocOnce(String deviceId) {
		// The final boolean sits where getGPSLoc and similar methods pass their isSync argument.
		// Here it is false, while most commands in this class pass true.
		return checkCSSApi().control(DEVICE_TYPE, deviceId, NORMAL_LOC, null, false);
	}

	/**
	 * 启动录音
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> startRecord(String deviceId, int len) {
		HashMap<String, String> data_upload = new HashMap<String, String>();
		// The length is sent as a decimal string, e.g. 30 becomes "30".
		data_upload.put("len", String.valueOf(len));
		return checkCSSApi().control(DEVICE_TYPE, deviceId, RECORD, data_upload, false);
	}

	/**
	 * 发送紧急定位
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> startEmergencyLoc(String deviceId, int len) {
		HashMap<String, String> data_upload = new HashMap<String, String>();
		// Same len encoding as startRecord, sent with the urgent_loc command.
		data_upload.put("len", String.valueOf(len));
		return checkCSSApi().control(DEVICE_TYPE, deviceId, EMEGENCY_LOC, data_upload, false);
	}

	/**
	 * 设置安全区
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> setSafeZone(String deviceId, HashMap<String, String> hashMap) {
		// The caller's map is forwarded unchanged as the zone parameters.
		return checkCSSApi().control(DEVICE_TYPE, deviceId, SEC_ZONE, hashMap, true);

	}

	/**
	 * 关机接口
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> shutdownDevice(String deviceId) {
		Date date = new Date();
		// ok_until is three minutes after now. 3 * 60 * 1000 = 180000 ms is added to the current
		// epoch milliseconds before ConvertUtil turns it into the server time string.
		String convertToServerT = ConvertUtil.convertToServerT(date.getTime() + 3 * 60 * 1000);

		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("up_close", "0");
		dict.put("ok_until", convertToServerT);
		return checkCSSApi().control(DEVICE_TYPE, deviceId, SHUTDOWN, dict, true);

	}

	/**
	 * 获取最后定位
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getGPSLoc(String deviceId, boolean isSync) {
		if (checkCSSApi() != null || isSync) {
			return checkCSSApi().resource(DEVICE_TYPE, deviceId, GPS_LOC, null, isSync);
		}
		return null;

	}

	/**
	 * 列表上轨迹需要
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getGPSLoc(String deviceId, String token, boolean isSync) {
		if (checkCSSApi() != null || isSync) {
			HashMap<String, String> dict = new HashMap<String, String>();
			dict.put("token", token);
			return checkCSSApi().resource(DEVICE_TYPE, deviceId, GPS_LOC, dict, isSync);

		}
		return null;

	}

	/**
	 * 获取GPS历史轨迹
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> getGPSHistory(String deviceId, String begin, String end, boolean isSync) {
		// The time range goes in as begin and end strings without checks, so their order and
		// format are left to the caller.
		HashMap<String, String> timeMap = new HashMap<String, String>();
		timeMap.put("begin", begin);
		timeMap.put("end", end);
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, GPS_HISTORY, timeMap, isSync);
	}

	/**
	 * 获取音频资源
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> getAudioResource(String deviceId, String tk, boolean isSync) {
		if (checkCSSApi() != null || isSync) {
			HashMap<String, String> dict = new HashMap<String, String>();
			// The argument tk is sent under the key token.
			dict.put("token", tk);
			return checkCSSApi().resource(DEVICE_TYPE, deviceId, GETRECORD, dict, isSync);
		}
		return null;

	}

	/**
	 * 给手表同步信息
	 * 
	 * @param no
	 * @param qr
	 * @return
	 */
	public CSSResult<Integer, String> sendWatchNum(String no, String qr) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("no", no);
		dict.put("qr", qr);
		// Sent through dev without a device id; the watch number and QR text are the only
		// parameters.
		return checkCSSApi().dev(PATCH_TID, dict, true);
	}

	/**
	 * 获取短信token
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> getSmsTk(String deviceId, boolean isSync) {
		if (checkCSSApi() != null || isSync) {
			return checkCSSApi().resource(DEVICE_TYPE, deviceId, TK_SN, null, isSync);

		}
		return null;

	}

	/**
	 * 更新白名单
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> updateWhiteList(String deviceId) {
		HashMap<String, String> updateZone = new HashMap<String, String>();
		// fn selects what update_zone refreshes: "whitelist" here, while updateZone sends
		// "attend".
		updateZone.put("fn", "whitelist");
		return checkCSSApi().control(DEVICE_TYPE, deviceId, UPDATE_ZONE, updateZone, true);
	}

	/**
	 * 判断设备号或序列号是否合法
	 * 
	 * @param qrCode
	 * @return
	 */
	public CSSResult<Integer, String> judgeSettingIOT(String qrCode) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("qr", qrCode);
		return checkCSSApi().dev(VERIFY_IOT, dict, true);
	}

	/**
	 * 获取家庭成员
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getFamilyMember(String deviceId) {
		HashMap<String, String> dict = new HashMap<String, String>();
		// Dev requests identify the device by an id entry in the map, not by DEVICE_TYPE and
		// deviceId arguments.
		dict.put("id", deviceId);
		return checkCSSApi().dev(MEMBERS, dict, true);
	}

	/**
	 * 根据类型获取留言信息
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getMsgLogs(String deviceId, int id) {
		HashMap<String, String> dict = new HashMap<String, String>();
		// Type 1 selects message logs on the shared logs request; getMonitorLogs sends 0. The id
		// is sent as a decimal string.
		dict.put("type", String.valueOf(1));
		dict.put("id", String.valueOf(id));
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, MSG_LOGS, dict, true);
	}

	/**
	 * 根据类型获取监听信息
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getMonitorLogs(String deviceId, int id) {
		HashMap<String, String> dict = new HashMap<String, String>();
		Log.e("id  getMonitorLogs ", id + "");
		dict.put("type", String.valueOf(0));
		dict.put("id", String.valueOf(id));
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, MSG_LOGS, dict, true);
	}

	/**
	 * 设备绑定电子围栏信息
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getSafeZone(String deviceId) {
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, SEC_ZONE, null, true);
	}

	/**
	 * 获取设备的一些信息
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getDeviceInfo(String deviceId) {
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, INFO, null, true);
	}

	/**
	 * 获取设备的计步状态
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getStepState(String deviceId) {
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, STAT_STEP, null, true);
	}

	/**
	 * 获取设备的计步状态
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getStepStateNew(String deviceId, String currentDate) {
		HashMap<String, String> dict = new HashMap<String, String>();
		// The date string is sent unchanged under key d.
		dict.put("d", currentDate);
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, STAT_STEPS_WITH_DATE, dict, true);
	}

	/**
	 * 插入到中间件(同步)
	 * 
	 * @return
	 */
	public CSSResult<Integer, Boolean> syncToServer(String deviceId, String fileid, String alias, byte data[], int share) {

		// File sync to the middleware with the flag set to true; fileid names the stored item, and
		// share is passed straight through.
		return checkCSSApi().syncToServer(DEVICE_TYPE, deviceId, fileid, alias, data, share, true);
	}

	/**
	 * 从中间件同步
	 * 
	 * @return
	 */
	public CSSResult<Integer, byte[]> syncFromServer(String deviceId, String name, byte data[], int share) {
		return checkCSSApi().syncFromServer(DEVICE_TYPE, deviceId, name, data, share, true);
	}

	/**
	 * 绑定推送参数 (推送)
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> sendPushPara(HashMap<String, String> dict) {
		// Unlike the other requests, this one does not create the client. With no client it
		// returns null without sending anything.
		if (mcssApi == null) {
			return null;
		}
		return checkCSSApi().account(BIND_PUSH, dict, true);
	}

	/**
	 * 用极光推送的registerId绑定推送 (推送)
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> sendPushPara(String registerId) {
		if (checkCSSApi() == null) {
			return null;
		}
		// Builds the registration parameters. os is "and". ver is the SDK level and device model
		// joined by a comma, e.g. 28 and "X1" give "28,X1". args joins "jpush", the JPUSH_APPKEY
		// meta-data value and the registration id with commas.
		String os = "and";
		String brand = Build.MODEL;
		int sdk_ver = Build.VERSION.SDK_INT;
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("os", os);
		dict.put("ver", sdk_ver + "," + brand);
		dict.put("args", "jpush," + Utils.getMetaValue(context, "JPUSH_APPKEY") + "," + registerId);
		return checkCSSApi().account(BIND_PUSH, dict, true);
	}

	/**
	 * 解绑
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> unbindPush(HashMap<String, String> dict) {
		return checkCSSApi().account(UNBIND_PUSH, null, true);
	}

	/**
	 * 获取安全区事件
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getSZEvents(String deviceId, boolean isSync) {
		if (checkCSSApi() != null || isSync) {
			return checkCSSApi().resource(DEVICE_TYPE, deviceId, SZ_EVENTS, null, isSync);
		}
		return null;

	}

	/**
	 * 获取手表留言列表
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> getRecList(String deviceId) {
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, HELLO_RECORD_LIST, null, true);
	}

	/**
	 * 通过扫码绑定设备
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> bindDevice(HashMap<String, String> dict) {
		// The map from the scanned code goes to the bind request unchanged.
		return checkCSSApi().dev(BIND, dict, true);
	}

	/**
	 * 通过ID绑定设备
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> bindDeviceByid(String pid, String akey) {
		HashMap<String, String> dict = new HashMap<String, String>();
		// The argument akey is sent under the key ak, next to pid.
		dict.put("pid", pid);
		dict.put("ak", akey);
		return checkCSSApi().dev(BIND_ID, dict, true);
	}

	/**
	 * 修改别名
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> sendAlias(HashMap<String, String> dict) {

		return checkCSSApi().dev(ALIAS, dict, true);
	}

	/**
	 * 解绑设备
	 */
	public int unbindDevice(String device_id) {
		// Unbinding takes two requests in order. First the device is deactivated through control.
		// Only if that returns 200 is the binding removed through unbindNunfollowDevice. E.g. a
		// deactivate status of 403 is returned at once and no unbind is sent; on 200 the unbind
		// status is returned instead. The control result is read directly, so it must not be null.
		CSSResult<Integer, String> devDeactive = checkCSSApi().control(DEVICE_TYPE, device_id, DEACTIVE, null, true);
		Log.e("DemoApplication.getInstance().deviceId", "test1 " + device_id);
		if (devDeactive.getStatus() == 200) {
			return unbindNunfollowDevice(device_id);
		}
		return devDeactive.getStatus();
	}

	/**
	 * 解除设备关注
	 */
	public int unbindNunfollowDevice(String device_id) {
		HashMap<String, String> dict = new HashMap<String, String>();
		Log.e("DemoApplication.getInstance().deviceId", "test " + device_id);
		dict.put("id", device_id);
		// Returns only the status code; the response body is dropped.
		CSSResult<Integer, String> devUnbind = checkCSSApi().dev(UNBIND, dict, true);
		return devUnbind.getStatus();

	}

	/**
	 * 获取设备及分享
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> deviceList() {
		// Passes false as the final flag; deviceListSync is otherwise identical but passes true.
		return checkCSSApi().dev(DEVLIST, null, false);
	}

	/**
	 * 同步发下getlist.
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> deviceListSync() {
		return checkCSSApi().dev(DEVLIST, null, true);
	}

	/** 下载文件 **/
	public byte[] downloadFile(String deviceid, String receipt, String fn, String share) {
		// Passes straight through to the client and returns its bytes. share travels as a string
		// here, unlike the int share of the sync calls.
		return checkCSSApi().downloadFile(DEVICE_TYPE, deviceid, receipt, fn, share);
	}

	/** 上传文件 **/
	public String[] uploadFile(String deviceid, String fn, String share, byte[] file) {
		// Returns the client's string array unchanged.
		return checkCSSApi().uploadFile(DEVICE_TYPE, deviceid, fn, share, file);

	}

	/**
	 * 家长说话留言给手表
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> babyInteraction(String deviceId, String text) {
		HashMap<String, String> txtMsg = new HashMap<String, String>();
		// The text goes under key txt with the hello_lt command.
		txtMsg.put("txt", text);
		return checkCSSApi().control(DEVICE_TYPE, deviceId, TALK_TO_WATCH, txtMsg, true);
	}

	/**
	 * 获取爱心值转化状态
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> getBonusStat(String deviceId) {
		return checkCSSApi().resource(DEVICE_TYPE, deviceId, BonusStat, null, true);
	}

	/**
	 * 给爱心值加值
	 * 
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, String> addBonus(String deviceId, int count) {
		HashMap<String, String> heartMsg = new HashMap<String, String>();
		// count is sent as a decimal string, e.g. 5 becomes "5". setBonusTop sends the same shape
		// to bonus_top.
		heartMsg.put("count", String.valueOf(count));
		return checkCSSApi().control(DEVICE_TYPE, deviceId, BONUS_INCRE, heartMsg, true);
	}

	public CSSResult<Integer, String> setBonusTop(String deviceId, int count) {
		HashMap<String, String> heartMsg = new HashMap<String, String>();
		heartMsg.put("count", String.valueOf(count));
		return checkCSSApi().control(DEVICE_TYPE, deviceId, BONUS_TOP, heartMsg, true);
	}

	/**
	 * 通过被分享人扫码将请求信息发送给admin
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> follow_req(String code) {
		HashMap<String, String> followDict = new HashMap<String, String>();
		followDict.put("code", code);
		return checkCSSApi().dev(FOLLOW_REQ, followDict, true);
	}

	/**
	 * 获取二维码验证接口（扫码确认绑定和解绑）
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> qr_view(String deviceid) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("id", deviceid);
		return checkCSSApi().dev(QR_VIEW, dict, true);
	}

	/**
	 * 确认是否友好关系接口，验证通过的话，可以查询位置
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> check_val_code(String deviceid, String account, String val) {
		HashMap<String, String> followDict = new HashMap<String, String>();
		// Device id, account and verification value travel together in one dev request.
		followDict.put("id", deviceid);
		followDict.put("account", account);
		followDict.put("val", val);
		return checkCSSApi().dev(CHECK_FOLLOW_VAL_CODE, followDict, true);
	}

	/**
	 * 申请临时密码
	 * 
	 * @return
	 */
	public CSSResult<Integer, String> applyNewPwd() {
		return checkCSSApi().account(PWD_LOST, null, true);
	}

	/**
	 * 重置密码
	 * 
	 * @param username
	 * @param val
	 * @param newpwd
	 * @return
	 */
	public CSSResult<Integer, String> resetPsw(String username, String val, String newpwd) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("val", val);
		dict.put("pwd", newpwd);
		return checkCSSApi().account(PWD_NEW, dict, true);
	}

	/**
	 * 将奖励目标记录进后台
	 * 
	 * @param deviceId
	 * @param alias
	 * @param target
	 * @return
	 */
	public CSSResult<Integer, Boolean> setAwardTarget(String deviceId, String alias, String target) {
		// The target is wrapped as {"tar": target} and stored with share 1 under the file id "aw_"
		// plus the device id. setAwardInfo writes to the same file id, using the alias
		// "awardInfo".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tar", target);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return checkCSSApi().syncToServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, alias,
				jsonObject.toString().getBytes(), 1, true);
	}

	/**
	 * 获取奖励目标
	 * 
	 * @return
	 */
	public CSSResult<Integer, byte[]> getAwardTarget(String deviceId, String target) {
		// Reads the file "aw_" plus deviceId; the JSON built from target is passed as the data
		// argument of syncFromServer.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tar", target);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return checkCSSApi().syncFromServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, jsonObject.toString().getBytes(),
				1, true);
	}

	/**
	 * 设置当前已完成奖励目标金额
	 * 
	 * @param deviceId
	 * @param heartTotal
	 * @param count
	 * @param awardStr
	 * @return
	 */
	public CSSResult<Integer, Boolean> setAwardInfo(String deviceId, float heartTotal, float count, String awardStr) {
		// The float values widen to double for JSONObject.put, which throws for NaN or infinity.
		// The exception is only printed, so any later keys are skipped. E.g. a NaN heartTotal
		// leaves the body as "{}", while 12.5, 3 and "toy" give total, count and award entries.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("total", heartTotal);
			jsonObj.put("count", count);
			jsonObj.put("award", awardStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Uses the same file id as setAwardTarget and is told apart by the fixed alias
		// "awardInfo". The bytes use the platform default charset.
		return checkCSSApi().syncToServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, "awardInfo",
				jsonObj.toString().getBytes(), 1, true);
	}

	/**
	 * 获得当前已完成奖励目标金额
	 * 
	 * @return
	 */
	public CSSResult<Integer, byte[]> getAwardInfo(String deviceId, float heartTotal, float count, String awardStr) {
		// Builds the same JSON shape as setAwardInfo and passes it as the data argument when
		// reading the aw_ file.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("total", heartTotal);
			jsonObj.put("count", count);
			jsonObj.put("award", awardStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return checkCSSApi().syncFromServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, jsonObj.toString().getBytes(), 1,
				true);
	}

	/**
	 * 设置时间格式12小时/24小时
	 * 
	 * @param device_id
	 * @return
	 */
	public CSSResult<Integer, String> setTimeFormat(String device_id, String format) {
		HashMap<String, String> dict = new HashMap<String, String>();
		// The format string goes under key f unchanged.
		dict.put("f", format);
		return checkCSSApi().control(DEVICE_TYPE, device_id, TIME_FORMAT, dict, true);
	}

	public void nullCssApi() {
		// Drops the client so that the next checkCSSApi call rebuilds it from the stored
		// credentials. LogoutAccount calls this after clearing the CSSApi cache.
		mcssApi = null;
	}

	public boolean isCSSApiIsNull() {
		// Reports the client state without creating a client, unlike checkCSSApi.
		return mcssApi == null;
	}

	public CSSResult<Integer, String> updateZone(String deviceId){
		HashMap<String, String> updateZone = new HashMap<String, String>();
		updateZone.put("fn", "attend");
		// Same request as updateWhiteList, with fn "attend" and the final flag false; the literal
		// "update_zone" equals UPDATE_ZONE.
		return checkCSSApi().control(DEVICE_TYPE, deviceId, "update_zone", updateZone,false);
	}

}
