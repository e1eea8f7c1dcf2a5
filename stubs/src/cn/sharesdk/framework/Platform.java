/* Stand-in for the ShareSDK sharing service: a share target, known by its name. */
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
