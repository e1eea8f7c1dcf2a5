package com.custom.util;

/**
 * Input rules.
 */
public class RuleUtil {

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isphone(String num) {
		// Matches the whole string: 12345678901 passes, while spaces, a +86 prefix or 12 digits
		// fail.
		return num != null && num.matches("1\\d{10}");
	}
}
