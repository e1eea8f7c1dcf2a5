/*
 * Client for a device cloud's HTTP API. It builds resource, control, device, account, sync and
 * file URLs from the current host and sends each request through runEngine. runEngine gets a token
 * from TokenIssuer, signs the parameter map with OAuthUtil, and on failure retries or rotates
 * among three host sets returned by native methods. The host fields are static, so a switch made
 * by one instance affects every instance. The index of the last working host set is kept in the
 * "oauth" SharedPreferences, so later instances start from it. Async calls hand a runnable to
 * HttpAsyncManager, which reports through the callback set with registerCallback.
 */
package com.zendatro.API;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;
import com.zendatro.oauth.RsyncUtils;
import com.zendatro.oauth.TokenIssuer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CSSApi {

	static {
		// Static initializers run in textual order, so the library loads here before the field
		// initializers below call the native host getters.
		System.loadLibrary("csssdk_general");
	}
	
	private static final String resUrl = "http://%s/res/%s/%s/%s";
	private static final String ctrlUrl = "http://%s/ctrl/%s/%s/%s";
	private static final String upUrl = "http://%s/up";
	private static final String downUrl = "http://%s/down";

	private String apiKey = null;
	private String apiSecret = null;
	private Activity activity;
	/**
	 * Shared by all instances and reassigned by the switch2Host methods; the URLs built later read
	 * whichever host set is current.
	 */
	private static String HOST = getHost();
	private static String DOWNHOST =getDownloadHost();
	private static String GET_TOKEN_HOST = getGenTkHost();

	private boolean needUserName;

	private String username;

	private String password;
	/**
	 * Derived from GET_TOKEN_HOST by initAddress, which is run again after every host switch so
	 * the token endpoint follows the host set.
	 */
	private static String GEN_TK;

	private static  String AUTHORIZE_URL ;

	private static  String ACCESS_TOKEN_ENDPOINT ;

	private static  String LOGIN_URL ;

	private native static String getHost();

	private native static String getDownloadHost();

	private native static String getGenTkHost();

	private native static String getHost2();

	private native static String getDownloadHost2();

	private native static String getGenTkHost2();

	private native static String getHost3();

	private native static String getDownloadHost3();

	private native static String getGenTkHost3();

	static {
		// Runs after the static host fields above are initialised, so GET_TOKEN_HOST already holds
		// the first host set's value.
		initAddress();
	}

	private static void initAddress () {
		 GEN_TK = "http://"+GET_TOKEN_HOST+"/gen_tk";
	}

	/**
	 * initCrashHandler must run first because gethostNumber reads mSharedPreferences, which it
	 * assigns. A stored value outside 1 to 3 leaves the static hosts unchanged.
	 */
	public CSSApi(Activity activity, String apiKey, String apiSecret) {
		this.activity = activity;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		needUserName = false;
		initCrashHandler(activity.getBaseContext());
		if(gethostNumber()==1){
			switch2Host1();
		}else if(gethostNumber()==2){
			switch2Host2();
		}else if(gethostNumber()==3){
			switch2Host3();
		}
		
	}

	/**
	 * Leaves activity null, so TokenIssuer receives a null Activity. needUserName makes runEngine
	 * refuse to run while either credential is null.
	 */
	public CSSApi(Context context, String apiKey, String apiSecret,
			String userName, String password) {
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = userName;
		this.password = password;
		needUserName = true;
		initCrashHandler(context);
		if(gethostNumber()==1){
			switch2Host1();
		}else if(gethostNumber()==2){
			switch2Host2();
		}else if(gethostNumber()==3){
			switch2Host3();
		}
	}


	/**
	 * This is the only place mSharedPreferences is set, and every method that reads preferences
	 * depends on a constructor having called it.
	 */
	private void initCrashHandler(Context context) {
		mSharedPreferences = context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		CSSCrashHandler.getInstance().init(context.getApplicationContext(),mSharedPreferences);
	}

	/**
	 * commit writes synchronously, so the chosen host is on disk before the request continues.
	 */
	private void setWhichHost(int hostNumber) {
		mSharedPreferences.edit().putInt("whichHost", hostNumber).commit();
		
	}
	/**
	 * Defaults to host set 1 when nothing has been stored yet.
	 */
	private int gethostNumber(){
		return mSharedPreferences.getInt("whichHost", 1);
	}

	/**
	 * Returns {status, body} as strings. A 401 from the token or from the request allows up to
	 * three attempts in total, and every attempt after the first passes true to getToken. Other
	 * non-200 codes rotate the host set at most three times. For example, sets 1, 2 and 3 all
	 * fail, the loop returns to 1, and the next failure is returned as is. The two counters are
	 * shared across the token and request phases.
	 */
	private String[] runEngine(String verb, String path, HashMap<String, String> dict) {
		int tryTime = 0;
		int hostSwitches = 0;
		String[] result = null;
		int hostNumber = gethostNumber();
		final int maxTry = 3;
		// Returns at once with code "1011" instead of asking TokenIssuer without credentials.
		while(needUserName&&(this.username==null||this.password==null)){
			return new String[]{"1011", "username or password cannot be NULL"};
		}	
		while (true) {
			TokenIssuer tokenIssuer = new TokenIssuer(activity, apiKey, apiSecret,this.username,this.password, mSharedPreferences);
			String[] token = tokenIssuer.getToken(tryTime > 0,GEN_TK,AUTHORIZE_URL,ACCESS_TOKEN_ENDPOINT,LOGIN_URL);
			// Removes _sign and _tk left by an earlier pass, so the new signature is computed over
			// the caller's parameters only.
			removeSignTk(dict);
			if (token[0].equals("401")) {
				if (++tryTime < maxTry) {
					continue;
				}
				result = token;
				break;
			}
			if(hostSwitches<3&&(!token[0].equals("200"))){
				hostSwitches++;
				String oldhost = HOST;
				hostNumber = switchHost(hostNumber);
				// The URL holds the old host name as text; replacing it sends the same endpoint to
				// the new host set on the next pass.
				path = path.replaceAll(oldhost, HOST);
				continue;
			}
			// Stores the host set that produced a 200 token before the request is sent.
			setWhichHost(hostNumber);
			// Reassigned because packSignature creates a new map when dict is null.
			dict = packSignature(verb, path, dict, token);
			if (verb.equals("GET"))
				result = CSSHttpUtil.httpGet(path, dict, null);
			else
				result = CSSHttpUtil.httpPost(path, dict, null);
			Log.e("CSSAPi  ", result[0]+" ");

			// When the third 401 is reached, control falls through to the host rotation below,
			// since 401 is also non-200.
			if (result[0].equals("401")) {
				if (++tryTime < maxTry) {					
					continue;
				}
			}
			// After a rotation, the next token fetch has tryTime greater than 0, so it asks for a
			// refreshed token.
			if(hostSwitches<3&&(!result[0].equals("200"))){
				hostSwitches++;
				String oldhost = HOST;
				hostNumber = switchHost(hostNumber);
				path = path.replaceAll(oldhost, HOST);
				continue;
			}
			setWhichHost(hostNumber);
			break;
		}
		return result;
	}

	private void removeSignTk(HashMap<String, String> dict) {
		if (dict != null) {
			if (dict.containsKey("_sign"))
				dict.remove("_sign");
			if (dict.containsKey("_tk"))
				dict.remove("_tk");
		}
	}

	/**
	 * Cycles 1 to 2 to 3 to 1; any other number also goes to 1. Returns the new index for
	 * runEngine to persist.
	 */
	private int switchHost(int hostNumber) {
		int res = 0;
		if(hostNumber==1){
			switch2Host2();
			res= 2;
		}else if(hostNumber==2){
			switch2Host3();
			res= 3;
		}else{
			switch2Host1();
			res= 1;
		}
		return res;
	}
	
	/**
	 * The signature is taken over dict before _sign and _tk are added. The caller's map is changed
	 * in place, and token[1] is the token value.
	 */
	private HashMap<String, String> packSignature(String verb, String path,
			HashMap<String, String> dict, String[] token) {		
		String sign = OAuthUtil.getSignature(path, dict, verb,
				apiKey, apiSecret);
		if (dict != null) {
			dict.put("_sign", sign);
			dict.put("_tk", token[1]);
		} else {
			dict = new HashMap<String, String>();
			dict.put("_sign", sign);
			dict.put("_tk", token[1]);
		}
		return dict;
	}

	/* Async action under this comment. */
	private void runAsync(String operation, String verb, String path,
			HashMap<String, String> queryParam) {
		// With no callback registered it only prints a stack trace and sends nothing, yet the
		// public callers still return status 0.
		if (asyncInterface == null) {
			try {
				throw new Exception("HttpAsyncCallBack is not registered");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
			HttpAsyncRunnable runnable = new HttpAsyncRunnable();
			runnable.setParams(operation, verb, path, queryParam);
			httpAsyncManager.excuteAsyncAction(runnable);
		}
	}

	/**
	 * setParams must be called before run. The operation string becomes the tag passed to
	 * onGetResult.
	 */
	private class HttpAsyncRunnable implements Runnable {
		String path, verb, op;
		HashMap<String, String> queryParam;

		public void setParams(String op, String verb, String path,
				HashMap<String, String> queryParam) {
			this.op = op;
			this.verb = verb;
			this.path = path;
			this.queryParam = queryParam;
		}

		@Override
		public void run() {
			String[] response = runEngine(verb, path, queryParam);
			CSSResult<Integer, String> cssResult = new CSSResult<Integer, String>();
			Log.e("async Result",response[0]+" ");
			// response[0] must be a numeric string, because Integer.valueOf throws on anything
			// else.
			cssResult.set(Integer.valueOf(response[0]), response[1]);
			asyncInterface.onGetResult(op, cssResult);
		}
	}

	private HttpAsyncCallBack asyncInterface;

	/**
	 * Must be set before any call with isSync false. The callback is invoked on whatever thread
	 * HttpAsyncManager runs the runnable.
	 */
	public void registerCallback(HttpAsyncCallBack callBack) {
		asyncInterface = callBack;
	}
	
	/**
	 * Set by initCrashHandler; it also holds the host index and the per-file sync time stamps.
	 */
	protected SharedPreferences mSharedPreferences;
	private void uploadExceptions(){
		if(mSharedPreferences.getString("exceptions", "").equals("")){
			
		}
	}

	/* Resource */

	public CSSResult<Integer, String> resource(String device_type, String device_id, String operation,
			HashMap<String, String> dict, boolean isSync) {
		
		// Returns 400 without a request when MiscUtil.checkOperation rejects the operation or
		// device_id is null. The async path returns 0 and delivers the real result to the
		// callback.
		CSSResult<Integer, String> resResult = new CSSResult<Integer, String>();
		if (!MiscUtil.checkOperation(operation) || device_id == null)
			resResult.set(Integer.valueOf(400), null);
		else {
			String url = String.format(resUrl, HOST, device_type, device_id, operation);
			if (isSync) {
				String[] result = runEngine("GET", url, dict);
				resResult.set(Integer.valueOf(result[0]), result[1]);
			} else {
				runAsync(operation, "GET", url, dict);
				resResult.set(Integer.valueOf(0), "using async function");
			}
		}
		return resResult;
	}

	/* Control */

	public CSSResult<Integer, String> control(String device_type, String device_id, String operation,
			HashMap<String, String> dict, boolean isSync) {
		
		// Uses POST. A null engine result yields a null CSSResult, and the async path returns
		// status 0 with a null body.
		CSSResult<Integer, String> crlResult = new CSSResult<Integer, String>();
		if (!MiscUtil.checkOperation(operation) || device_id == null)
			crlResult.set(Integer.valueOf(400), null);
		else {
			String url = String.format(ctrlUrl, HOST, device_type, device_id, operation);
			if (isSync) {
				String[] result = runEngine("POST", url, dict);
				if (result == null) {
					crlResult = null;
				} else
					crlResult.set(Integer.valueOf(result[0]), result[1]);
			} else {
				runAsync(operation, "POST", url, dict);
				crlResult.set(Integer.valueOf(0), null);
			}
		}
		return crlResult;
	}

	/* Device */

	public CSSResult<Integer, String> dev(String operation, HashMap<String, String> dict, boolean isSync) {
		
		CSSResult<Integer, String> devResult = new CSSResult<Integer, String>();
		if (!MiscUtil.checkOperation(operation))
			devResult.set(Integer.valueOf(400), null);
		else {
			String url = "http://" + HOST + "/dev/" + operation;
			if (isSync) {
				String result[] = runEngine("POST", url, dict);
				devResult.set(Integer.valueOf(result[0]), result[1]);
			} else {
				runAsync(operation, "POST", url, dict);
				devResult.set(Integer.valueOf(0), "using async function");
			}
		}
		return devResult;
	}

	/* Account */
	public CSSResult<Integer, String> account(String operation, HashMap<String, String> dict, boolean isSync) {
		
		// Same validation and sync/async split as resource, sent as GET under /account/.
		CSSResult<Integer, String> accountResult = new CSSResult<Integer, String>();
		if (!MiscUtil.checkOperation(operation))
			accountResult.set(Integer.valueOf(400), null);
		else {
			String url = "http://" + HOST + "/account/" + operation;
			if (isSync) {
				String[] result = runEngine("GET", url, dict);
				accountResult.set(Integer.valueOf(result[0]), result[1]);

			} else {
				runAsync(operation, "GET", url, dict);
				accountResult.set(Integer.valueOf(0), "using async function");
			}
		}
		return accountResult;
	}

	/* Rsync */

	public CSSResult<Integer, Boolean> syncToServer(String device_type, String device_id, String fileId, String alias,
			byte[] raw_file, int share, boolean isSync) {
		
		// Status 404 when alias is null and 0 when queued asynchronously. In sync mode an empty
		// fileId gives 400; otherwise it calls syncto_req, then afterSyncReq sends syncto_done.
		CSSResult<Integer, Boolean> syncResult = new CSSResult<Integer, Boolean>();
		if (alias == null) {
			syncResult.set(404, false);
		} else if (!isSync) {
			syncResult.set(0, false);
			if (asyncInterface == null) {
				try {
					throw new Exception("HttpAsyncCallBack is not registered");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
				Runnable runnable = new RunSyncMethodRunnable.Builder(this, asyncInterface, "syncTo")
						.device(device_type, device_id).alias(alias)
						.fileId(fileId).rawFile(raw_file).share(share).build();
				httpAsyncManager.excuteAsyncAction(runnable);
			}
		} else {
			// Filled by afterSyncReq with the server's bs, r and md5 values for syncToDone.
			HashMap<String, String> remoteBlocks = new HashMap<String, String>();
			if (fileId == null || fileId.equals("")) {
				syncResult.set(Integer.valueOf(400), false);
			} else {
				HashMap<String, String> dict = new HashMap<String, String>();
				dict.put("repo", fileId);
				dict.put("share", String.valueOf(share));
				String url = String.format(ctrlUrl, HOST, device_type, 
						device_id, "syncto_req");
				String[] result = runEngine("POST", url, dict);
				afterSyncReq(device_type, device_id, fileId, raw_file, syncResult, remoteBlocks, result, alias, share);
			}
		}
		return syncResult;
	}

	/**
	 * Parses tk, bs, r and md5 in that order. A missing key stops the remaining puts, so a reply
	 * with tk but no md5 still goes on to syncToDone with partial remoteBlocks. A missing tk leads
	 * to 400.
	 */
	private void afterSyncReq(String device_type, String device_id, String fileId, byte[] raw_file,
			CSSResult<Integer, Boolean> syncResult, HashMap<String, String> remoteBlocks, String[] result, String alias,
			int share) {
		String token = null;
		if (!result[0].equals("200")) {
			syncResult.set(Integer.valueOf(result[0]), false);
		} else {
			if (result[1] != null) {
				try {
					JSONObject jsonObject = new JSONObject(result[1]);
					token = jsonObject.getString("tk");
					remoteBlocks.put("bs", jsonObject.getString("bs"));
					remoteBlocks.put("r", jsonObject.getString("r"));
					remoteBlocks.put("md5", jsonObject.getString("md5"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			/* SYNC TO DONE */
			if (token != null && !token.equals("")) {
				String responseCode = syncToDone(device_type, device_id, fileId, alias, raw_file, remoteBlocks, token, share);
				// A non-200 code from syncto_done is copied as the status, so it must be numeric.
				if (responseCode.equals("200")) {
					syncResult.set(Integer.valueOf(200), true);
				} else {
					syncResult.set(Integer.valueOf(responseCode), false);
				}
			} else {
				syncResult.set(Integer.valueOf(400), false);
			}
		}
	}

	/**
	 * Sends an empty "fs" when raw_file is null. The server's "ts" is stored under "timeStamp"
	 * plus fileId, and only the status code is returned.
	 */
	private String syncToDone(String device_type, String device_id, String fileId, String alias, byte[] raw_file,
			HashMap<String, String> remoteBlocks, String token, int share) {
		String url;
		String[] result;
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("repo", fileId);
		dict.put("token", token);
		String pack="";
		if(raw_file != null){
			pack=MiscUtil.encodeBase64(RsyncUtils.produce_asm(raw_file, remoteBlocks));
		}
		dict.put("fs", pack);
		dict.put("alias", alias);
		dict.put("share", String.valueOf(share));
		url = String.format(ctrlUrl, HOST, device_type, device_id, "syncto_done");
		result = runEngine("POST", url, dict);
		if(result[1]!=null){
			try {
				String timeStamp = new JSONObject(result[1]).getString("ts");
				mSharedPreferences.edit().putString("timeStamp"+fileId, timeStamp).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result[0];
	}

	/**
	 * Async mode queues a "syncFrom" runnable and returns status 0. Sync mode returns 404 for an
	 * empty fileId, otherwise the rebuilt file bytes with a 200 status.
	 */
	public CSSResult<Integer, byte[]> syncFromServer(String device_type, String device_id, String fileId,
				byte[] raw_file, int share, boolean isSync){
		CSSResult<Integer, byte[]> syncResult = new CSSResult<Integer, byte[]>();
		if(!isSync){
			syncResult.set(0, null);
			if (asyncInterface == null) {
				try {
					throw new Exception("HttpAsyncCallBack is not registered");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
				Runnable runnable = new RunSyncMethodRunnable.Builder(this, asyncInterface, "syncFrom")
						.device(device_type, device_id)
						.fileId(fileId).rawFile(raw_file).share(share).build();
				httpAsyncManager.excuteAsyncAction(runnable);
			}
		}else {
			String timeStamp = mSharedPreferences.getString("timeStamp"+fileId, "0");
			Integer.valueOf(timeStamp);
			if(fileId==null||fileId.equals(""))
				syncResult.set(Integer.valueOf(404), null);
			else {
				// A null file is treated as empty. The block size is a third of the length, so 900
				// bytes gives 300 and anything under 3 bytes gives 0. The same divisor goes to
				// generateNewFile, so both steps use one block size.
				if(raw_file==null)
					raw_file=new byte[0];
				HashMap<String, String> dict = RsyncUtils.gen_hashmap(
								fileId, raw_file, raw_file.length/3, share);
				String url = String.format(ctrlUrl, HOST, device_type, device_id, "syncfrom_req");
				String[]result =runEngine("POST", url, dict);
				if(!result[0].equals("200")){
					syncResult.set(Integer.valueOf(result[0]), null);
				}else {
					String files = null;
					try {
						JSONObject jsonObject = new JSONObject(result[1]);
						// The value is discarded, but getString throws when "repo" is missing, so
						// such a reply ends as status 400.
						jsonObject.getString("repo");
						files = jsonObject.getString("fs");
						syncResult.set(Integer.valueOf(result[0]), 
								RsyncUtils.generateNewFile(raw_file, MiscUtil.decodeBase64(files), raw_file.length/3));
					} catch (JSONException e) {
						e.printStackTrace();
						syncResult.set(Integer.valueOf(400), null);
					}
				}
			}
		}
		return syncResult;
	}

	/**
	 * POSTs {"repo": fileid} to /sync_from/manifest, using the same sync/async split as resource.
	 */
	@SuppressWarnings("unused")
	private CSSResult<Integer, String> syncFromManifest(String fileid, int share, boolean isSync) {
		String url;
		String operation = "syncFromManifest";
		CSSResult<Integer, String> syncResult = new CSSResult<Integer, String>();
		url = "http://" + HOST + "/sync_from/manifest";
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("repo", fileid);
		if (isSync) {
			String[] result = runEngine("POST", url, dict);
			syncResult.set(Integer.valueOf(result[0]), result[1]);
		} else {
			runAsync(operation, "POST", url, dict);
			syncResult.set(Integer.valueOf(0), "using async function");
		}
		return syncResult;
	}

	/**
	 * Makes a synchronous "file_tk" resource call and returns the raw JSON body, or null for any
	 * status other than 200.
	 */
	private String getFileToken(String device_type, String deviceid, HashMap<String, String> dict) {
		CSSResult<Integer, String> resource = resource(device_type, deviceid, "file_tk", dict, true);
		if (resource.getStatus() != 200) {
			return null;
		}
		return resource.getResp();
	}

	/* File */
	public String[] uploadFile(String device_type, String deviceid, String fn, String share, byte[] file) {
		// "m" is "0" here and "1" in downloadFile, with the same fn and share keys. Returns null
		// when no file token is obtained; otherwise the bytes go to /up on DOWNHOST with the token
		// in the query.
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("fn", fn);
		dict.put("share", share);
		dict.put("m", "0");
		String fileToken = getFileToken(device_type, deviceid, dict);
		String[] result = null;
		if (fileToken == null) {
			result = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(fileToken);
				fileToken = jsonObject.getString("tk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fileToken != null) {
				String path = String.format(upUrl, DOWNHOST);
				result = CSSHttpUtil.httpPost(path + "?tk=" + fileToken, file);
				if (result[0] != null && result[0].equals(String.valueOf(200))) {

				}
			}
		}
		return result;
	}

	public byte[] downloadFile(String device_type, String deviceid, String receipt, String fn, String share) {

		// The receipt goes both into the token request and into the /down query. Returns null when
		// no token is obtained.
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("fn", fn);
		dict.put("share", share);
		dict.put("m", "1");
		dict.put("r", receipt);

		String fileToken = getFileToken(device_type, deviceid, dict);
		byte[] file = null;

		if (fileToken != null) {
			try {
				JSONObject jsonObject = new JSONObject(fileToken);
				fileToken = jsonObject.getString("tk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fileToken != null) {
				String path = String.format(downUrl, DOWNHOST);
				file = CSSHttpUtil.httpGet(path + "?tk=" + fileToken + "&r=" + receipt);
			}
		}
		return file;
	}
	/**
	 * Static, so it works without an instance. Passing null to putString removes the "token" key
	 * from the same "oauth" preferences the instances use.
	 */
	public static void clearCache(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		mSharedPreferences.edit().putString("token", null).commit();
	}
	/**
	 * Changes the static hosts for every instance and rebuilds GEN_TK. It does not persist the
	 * index; only runEngine calls setWhichHost.
	 */
	public void switch2Host3(){
		HOST = getHost3();
		DOWNHOST =getDownloadHost3();
		GET_TOKEN_HOST = getGenTkHost3();
		initAddress();
	}
	public void switch2Host2(){
		HOST = getHost2();
		DOWNHOST =getDownloadHost2();
		GET_TOKEN_HOST = getGenTkHost2();
		initAddress();
	}
	public void switch2Host1(){
		HOST = getHost();
		DOWNHOST =getDownloadHost();
		GET_TOKEN_HOST = getGenTkHost();
		initAddress();
	}
}
