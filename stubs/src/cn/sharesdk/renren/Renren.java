/* Stand-in for the ShareSDK sharing service: the name of one share target. */
package cn.sharesdk.renren;

public class Renren {

	public static final String NAME = "Renren";
}
