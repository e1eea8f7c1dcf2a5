/*
 * Eager singleton whose start() returns the one instance holding the uri string.
 */
package com.solvefen.util;

public class UpdateStr {
	private static UpdateStr instance =  new UpdateStr ();	// 管理类单例
	public String uri =  "http://update.example/download/kp.txt";
	
	
	private UpdateStr () {}	// 私有化构造
	
	public static UpdateStr start() {
		return instance;
	}
}
