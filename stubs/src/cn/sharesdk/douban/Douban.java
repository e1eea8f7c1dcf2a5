/* Stand-in for the ShareSDK sharing service: the name of one share target. */
package cn.sharesdk.douban;

public class Douban {

	public static final String NAME = "Douban";
}
