package com.example.kidproject;

/**
 * One message of the baby chat: a recording from the watch (url set) or a text sent from the
 * app (message as typed, or readFromDatabase when loaded back). Sorted by nativeTime, oldest
 * first.
 */
public class Bean_InteractiveMesage implements Comparable<Bean_InteractiveMesage> {

	String url;// 录音文件名
	CharSequence message;// 输入的文字
	int len;// 录音时长
	String feedback;// 发送状态
	long time;
	CharSequence readFromDatabase;// 从数据库读出的文字
	long nativeTime;
	int isRead;
	private String token;

	public Bean_InteractiveMesage(String url, CharSequence message, int len,
			String feedback, long time, CharSequence readFromDatabase,
			long nativeTime, int isRead, String token) {
		this.url = url;
		this.message = message;
		this.len = len;
		this.feedback = feedback;
		this.time = time;
		this.readFromDatabase = readFromDatabase;
		this.nativeTime = nativeTime;
		this.isRead = isRead;
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public long getNativeTime() {
		return nativeTime;
	}

	public void setNativeTime(long nativeTime) {
		this.nativeTime = nativeTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Orders by nativeTime alone, so two messages with the same time compare equal.
	 * Collections.sort keeps them in their existing order.
	 */
	@Override
	public int compareTo(Bean_InteractiveMesage another) {
		// Compared explicitly, since casting the long difference to int could overflow and flip
		// the sign.
		if (nativeTime < another.nativeTime) {
			return -1;
		}
		return nativeTime == another.nativeTime ? 0 : 1;
	}
}
