/*
 * Plain data for one row of the monitor log list, written through setters; no method computes
 * anything. Whether the row is a date header or a record is signalled only by dateOnly, so that
 * field decides which of the others matter.
 */
package com.belratro.serverdata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the monitor log list: a record, or a date header when dateOnly is 1.
 */
public class MonitorLogInfo {

	private int id;// 日志id
	private int tk;// 指令token
	private String t;// 标题
	private String c;// 内容
	private String date;
	private String time;
	private int dateOnly;// 1 表示只显示日期的标题行
	/**
	 * Both lists stay null until they are set. The getters hand back the stored list itself, so a
	 * caller's changes to it show in this row.
	 */
	private ArrayList<GPS> gpsList;
	private List<AudioRec> audioList;

	public void setId(int id) {
		this.id = id;
	}

	public int getTk() {
		return tk;
	}

	public void setTk(int tk) {
		this.tk = tk;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDateOnly() {
		return dateOnly;
	}

	public void setDateOnly(int dateOnly) {
		this.dateOnly = dateOnly;
	}

	public ArrayList<GPS> getGpsList() {
		return gpsList;
	}

	public void setGpsList(ArrayList<GPS> gpsList) {
		this.gpsList = gpsList;
	}

	public List<AudioRec> getAudioList() {
		return audioList;
	}

	public void setAudioList(List<AudioRec> audioList) {
		this.audioList = audioList;
	}
}
