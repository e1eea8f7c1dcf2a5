/* Stand-in for the ShareSDK sharing service: the name of one share target. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
