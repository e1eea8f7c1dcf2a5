/* Stand-in for the ShareSDK sharing service: the name of one share target. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
