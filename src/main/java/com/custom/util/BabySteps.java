package com.custom.util;

/**
 * The step count and rank of one day; infoUpdate is the BabyRunDBManager flag stored with it.
 */
public class BabySteps {

	private String date;
	private int steps;
	private int rank;
	private int infoUpdate;

	/**
	 * There are no setters, so a changed day needs a new BabySteps.
	 */
	public BabySteps(String date, int steps, int rank, int infoUpdate) {
		this.date = date;
		this.steps = steps;
		this.rank = rank;
		this.infoUpdate = infoUpdate;
	}

	public String getDate() {
		return date;
	}

	public int getSteps() {
		return steps;
	}

	public int getRank() {
		return rank;
	}

	public int getInfoUpdate() {
		return infoUpdate;
	}
}
