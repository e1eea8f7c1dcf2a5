/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.data;

public class AppEntity extends Entity {

	private static final long serialVersionUID = 1L;

	public String appPackageName;
	public String targetPackage;
	public int targetVersion;
	public boolean useCustomName;
	public String customName;
	public boolean showNotification;
	public boolean autoInstall;

	@Override
	public boolean isAppType() {
		return true;
	}
}
