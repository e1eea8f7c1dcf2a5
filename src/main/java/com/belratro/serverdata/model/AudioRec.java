package com.belratro.serverdata.model;

/**
 * One recording of a monitor log: file name (path), download receipt and length in seconds.
 */
public class AudioRec {

	private String path;
	private String receipt;
	/**
	 * Length of the recording in seconds, as the log reports it.
	 */
	private int len;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
