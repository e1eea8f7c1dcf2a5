/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.data;

import java.io.Serializable;

public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String messageId;
	public String title;
	public String statusText;
	public int retryCount;
	public boolean readyToDispatch;
	public boolean skipDownload;
	public boolean needReport;

	public boolean isOngoing() {
		return false;
	}

	public boolean isAppType() {
		return false;
	}

	public boolean isFileType() {
		return false;
	}

	public boolean isDirectOpen() {
		return false;
	}

	public String getFilePath() {
		return null;
	}
}
