/*
 * Wraps the account server's phone-account HTTP calls as Android AsyncTasks: a registration check,
 * sending a verification code, activating an account with that code, resetting a password and a
 * lost-password request. The public methods start a task and hand it back, and each task POSTs a
 * form or generated body on a worker thread. Each task parses the integer "state" field from the
 * JSON reply and reports "<HTTP code>l<state>" to the caller's Handler with a per-operation what
 * code. The singleton's static context must be set through newInstance before any task runs,
 * because host selection reads preferences through it.
 */
package com.fenleto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.custom.util.FilePreferenceStoreUtil;
import com.example.push.DemoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class APP2SVSrgister {
	/**
	 * Single shared instance, created eagerly when the class loads, so every caller gets the same
	 * object.
	 */
	private static APP2SVSrgister srgister = new APP2SVSrgister();// 单例模式
	/**
	 * Static and overwritten on each newInstance call, so every task later reads whichever context
	 * was passed most recently.
	 */
	private static Context context;

	private APP2SVSrgister() {
	}

	/**
	 * Sets the shared context first, then returns the singleton; callers must go through here
	 * before starting tasks.
	 */
	public static APP2SVSrgister newInstance(Context context) {
		APP2SVSrgister.context = context;
		return srgister;
	}

	/** 表单参数编码 */
	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null argument into the text "null" before encoding; UTF-8
			// form encoding turns, for example, "a b&c" into "a+b%26c".
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Chooses the URL for the host number stored in preferences and appends the given path; a
	 * number other than 1, 2 or 3 leaves the result null.
	 */
	private URL getBestHost(String path) {
		URL url = null;
		FilePreferenceStoreUtil filePreferenceStoreUtil = FilePreferenceStoreUtil
				.getInstance(context);
		// 获取最佳主机
		int whichHost = filePreferenceStoreUtil.getHostNumber();
		try {
			if (whichHost ==1) {
				url = new URL("http://svs.example:8102/" + path);
			} else if (whichHost == 2) {
				url = new URL("http://svs.example:8102/" + path);
			} else if (whichHost == 3) {
				url = new URL("http://svs.example:8102/" + path);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return url;
	}

	/** 判断手机号码是否已被注册 */
	public IsRegisterTask isRegister(String user, Handler handler) {
		// The URL passed to execute is not read by doInBackground, which builds its own URLs from
		// the host number.
		IsRegisterTask task = new IsRegisterTask(user, handler);
		task.execute("http://svs.example:8102/valid_acc_new");
		return task;
	}

	/*** 判断手机号码是否已被注册 */
	class IsRegisterTask extends AsyncTask<String, Void, String> {
		// 记录切换主机的次数
		private int switchHost = 0;
		private Handler handler;
		private String user;
		private String SMS_VALID_ACC_NEW = "valid_acc_new";

		public IsRegisterTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		/** 封装参数 */
		private String getPost() {
			// The user string gets a fixed mail-domain suffix before being form-encoded as the
			// account parameter.
			return "account=" + encodeParam(user + "@zendatro.com.cn");
		}

		@Override
		protected String doInBackground(String... params) {
			URL url = null;
			int response = -1;
			String json = null;
			int state = -1;
			OutputStream outs = null;
			InputStream ins = null;
			FilePreferenceStoreUtil filePreferenceStoreUtil = FilePreferenceStoreUtil
					.getInstance(context);
			// 获取最佳主机
			int whichHost = filePreferenceStoreUtil.getHostNumber();

			// Retries on another host until a request returns HTTP 200 or the retry counter
			// reaches STR.SWITCH_COUNT.
			while (switchHost < STR.SWITCH_COUNT) {

				try {
					if (whichHost == 1) {
						url = new URL("http://svs.example:8102/" + SMS_VALID_ACC_NEW);
					} else if (whichHost == 2) {
						url = new URL("http://svs.example:8102/" + SMS_VALID_ACC_NEW);

					} else if (whichHost == 3) {
						url = new URL("http://svs.example:8102/" + SMS_VALID_ACC_NEW);

					}
					Log.e(whichHost + "", url + "");
					// Opens a fresh connection on every retry, so one pass touches each host at
					// most once per iteration.
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");// 提交模式
					conn.setConnectTimeout(8000);// 连接超时 单位毫秒
					conn.setReadTimeout(8000);// 读取超时 单位毫秒
					conn.setDoInput(true);// 是否输入参数
					conn.setDoOutput(true);// 是否输出参数
					conn.connect();
					// 封装参数
					outs = conn.getOutputStream();
					// getBytes uses the platform default charset; the body is already URL-encoded.
					outs.write(getPost().getBytes());
					outs.close();
					ins = conn.getInputStream();
					// Read after getInputStream; an error status usually makes getInputStream
					// throw, so response keeps its earlier value and the loop switches host.
					response = conn.getResponseCode();
					byte[] buffer = new byte[1024 * 4];
					int len;
					StringBuffer sb = new StringBuffer();
					// Each 4 KB chunk is decoded on its own with the default charset.
					while ((len = ins.read(buffer)) != -1) {
						sb.append(new String(buffer, 0, len));
					}
					json = new String(sb);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closes whatever streams this attempt left open; close failures are only
					// logged.
					try {
						if (outs != null) {
							outs.close();
						}
						if (ins != null) {
							ins.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 解析json 验证手机号码是否已被注册
				if (HttpURLConnection.HTTP_OK == response) {
					// Stores the host that answered 200 so later lookups of the host number can
					// start from it.
					filePreferenceStoreUtil.setWhichHost(whichHost);

					if (json != null) {
						try {
							JSONObject jb = new JSONObject(json);

							String st = jb.optString("state");
							// Only a JSONException is caught here, and the loop is left after any
							// 200 reply, even when the body cannot be parsed.
							state = Integer.parseInt(st);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				} else {
					// 切换到下一台主机
					switchHost++;
					// Rotates 1 to 2, 2 to 3 and 3 back to 1; starting at host 2 with two failures
					// tries 2, 3, then 1.
					if (whichHost == 1) {
						whichHost = 2;
					} else if (whichHost == 2) {
						whichHost = 3;
					} else if (whichHost == 3) {
						whichHost = 1;
					}
				}
			}
			Log.e("response:" + response, "state:" + state);
			// The counter is a field, so it is reset to let a later run of the same retry logic
			// start counting from zero.
			switchHost = 0;

			// For example, HTTP 200 with state 1 gives "200l1"; if every attempt fails before a
			// response code is read, the result is "-1l-1".
			String result = response + "l" + state;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			// The message is sent from the worker thread inside doInBackground, and it is dropped
			// if the task has been cancelled.
			if (!isCancelled()) {
				handler.sendMessage(msg);
			}
			return null;

		}
	}

	/** 取消手机号码是否注册的AsyncTask */
	public void finishTask(IsRegisterTask task) {
		// Passing true interrupts the worker thread if the request is in progress.
		task.cancel(true);
	}

	/** 发送验证码 */
	class SendNum2SVSTask extends AsyncTask<String, Void, String> {
		private Handler handler;
		private String user;

		public SendNum2SVSTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		// 封装参数
		private String getPost() {
			return "account=" + encodeParam(user + "@zendatro.com.cn");
		}

		@Override
		protected String doInBackground(String... params) {
			int state = -1;
			URL url = null;
			int response = 0;
			String json = null;
			FilePreferenceStoreUtil filePreferenceStoreUtil = FilePreferenceStoreUtil
					.getInstance(context);
			// The value is read but not used; getBestHost reads the host number again.
			filePreferenceStoreUtil.getHostNumber();

			try {
				// 获取最佳主机
				url = getBestHost("req_reg_val_code");
				// There is no retry or host rotation here, unlike the registration check: a single
				// attempt is made against the stored host.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				OutputStream outs = conn.getOutputStream();
				outs.write(getPost().getBytes());
				outs.close();
				InputStream ins = conn.getInputStream();
				Log.e("response", "response:");
				response = conn.getResponseCode();
				Log.e("response", "response:" + response);
				// 解析json
				byte[] buffer = new byte[1024 * 4];
				int len;
				StringBuffer sb = new StringBuffer();
				while ((len = ins.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				json = new String(sb);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If an IOException occurs before the status is read, response stays 0, giving "0l-1".
			if (HttpURLConnection.HTTP_OK == response && json != null) {
				try {
					JSONObject jb = new JSONObject(json);
					String st = jb.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			// Runs on the thread of the Handler's caller after completion; what is 0, the same
			// code the registration check uses.
			handler.sendMessage(msg);
		}

	}

	/** 发送验证码 */
	public void sendNum2SVS(String user, Handler mHandler) {
		SendNum2SVSTask st = new SendNum2SVSTask(user, mHandler);
		st.execute();
	}

	/** 验证验证码 */
	class Register2SVSTask extends AsyncTask<String, Void, String> {
		private Handler handler;
		private String user;
		private String numCode;
		private String psw;

		public Register2SVSTask(String user, String psw, String numCode, Handler handler) {
			this.user = user;
			this.psw = psw;
			this.numCode = numCode;
			this.handler = handler;
		}

		/** 封装参数 */
		private String getPostapv() {
			// Form-encodes account, pwd and val joined with '&'.
			return "account=" + encodeParam(user + "@zendatro.com.cn") + "&pwd=" + encodeParam(psw)
					+ "&val=" + encodeParam(numCode);
		}

		@Override
		protected String doInBackground(String... params) {

			int state = -1;
			URL url = null;
			int response = 0;
			String json = null;
			try {
				// 获取最佳主机
				url = getBestHost("active/sms");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				OutputStream outs = conn.getOutputStream();
				// The body comes from RegisterInteface.register using the application key and
				// secret with the user, code and password, not from the form built above.
				outs.write(RegisterInteface.charToByteArray(
						RegisterInteface.register(DemoApplication.getInstance().appKey,
								DemoApplication.getInstance().appSecret, user,
								numCode, psw).toCharArray()));
				outs.close();
				InputStream ins = conn.getInputStream();
				response = conn.getResponseCode();
				Log.e("response", "response:" + response);
				// 解析json
				byte[] buffer = new byte[1024 * 4];
				int len;
				StringBuffer sb = new StringBuffer();
				while ((len = ins.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				json = new String(sb);
				// The raw reply is logged before parsing.
				Log.e("j", "json:" + json);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (HttpURLConnection.HTTP_OK == response && json != null) {
				try {
					JSONObject jb = new JSONObject(json);
					String st = jb.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			// what is 10 for activation results.
			msg.what = 10;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/** 取消验证验证码的AsyncTask */
	public void finishRegister2SVSTask(Register2SVSTask task) {
		// Cancels only if not already cancelled, interrupting a running request.
		if (!task.isCancelled()) {
			task.cancel(true);
		}
	}

	/** 验证验证码 */
	public Register2SVSTask register(String user, String psw, String numCode, Handler handler) {
		Register2SVSTask rs = new Register2SVSTask(user, psw, numCode, handler);
		rs.execute();
		return rs;
	}

	/** 重置密码 */
	class ReSetTask extends AsyncTask<String, Void, String> {
		private Handler handler;
		private String user;
		private String psw;
		private String num;

		public ReSetTask(String user, String psw, String num, Handler handler) {
			this.user = user;
			this.psw = psw;
			this.num = num;
			this.handler = handler;
		}

		/** 封装参数 */
		private String getPostUPN() {
			// Builds the same three fields as activation: the suffixed account, the new password
			// and the verification code.
			return "account=" + encodeParam(user + "@zendatro.com.cn") + "&pwd=" + encodeParam(psw)
					+ "&val=" + encodeParam(num);
		}

		@Override
		protected String doInBackground(String... params) {
			int state = -1;
			URL url = null;
			int response = 0;
			String json = null;

			try {
				// 获取最佳主机
				url = getBestHost("pwd_new");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				OutputStream outs = conn.getOutputStream();
				outs.write(getPostUPN().getBytes());
				outs.close();
				InputStream ins = conn.getInputStream();
				response = conn.getResponseCode();
				Log.e("response", "response:" + response);
				// 解析json
				byte[] buffer = new byte[1024 * 4];
				int len;
				StringBuffer sb = new StringBuffer();
				while ((len = ins.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				json = new String(sb);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Parsing happens only for a 200 reply with a body; otherwise state remains -1.
			if (HttpURLConnection.HTTP_OK == response && json != null) {
				try {
					Log.e("json\t", "j:" + json);
					JSONObject jb = new JSONObject(json);
					String st = jb.optString("state");

					state = Integer.parseInt(st);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			// what is 11 for password-reset results.
			msg.what = 11;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/** 重置密码 */
	public ReSetTask reSetPsw(String user, String psw, String num, Handler handler) {
		ReSetTask rt = new ReSetTask(user, psw, num, handler);
		rt.execute();

		return rt;
	}

	/** 忘记密码 */
	class ReLoseTask extends AsyncTask<String, Void, String> {
		private Handler handler;
		private String user;

		public ReLoseTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		/** 封装参数 */
		private String getPost() {
			return "account=" + encodeParam(user + "@zendatro.com.cn");
		}

		@Override
		protected String doInBackground(String... params) {
			int state = -1;
			URL url = null;
			int response = 0;
			String json = null;
			try {
				// A single POST of the suffixed account to the lost-password path on the stored
				// host.
				url = getBestHost("pwd_lost");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				OutputStream outs = conn.getOutputStream();
				outs.write(getPost().getBytes());
				outs.close();
				InputStream ins = conn.getInputStream();
				response = conn.getResponseCode();
				Log.e("response", "response:" + response);
				// 解析json
				byte[] buffer = new byte[1024 * 4];
				int len;
				StringBuffer sb = new StringBuffer();
				while ((len = ins.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				json = new String(sb);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (HttpURLConnection.HTTP_OK == response && json != null) {
				try {
					JSONObject jb = new JSONObject(json);
					String st = jb.optString("state");
					state = Integer.parseInt(st);
					Log.e("st", "1:" + st);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			// what is 20 for lost-password results.
			msg.what = 20;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/** 忘记密码 */
	public ReLoseTask reLosePsw(String user, Handler handler) {
		// Returns the started task so the caller can keep a reference to it.
		Log.e("user:" + user, "pwd_lost");
		ReLoseTask rl = new ReLoseTask(user, handler);
		rl.execute();
		return rl;
	}

}
