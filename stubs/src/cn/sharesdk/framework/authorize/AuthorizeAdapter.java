/* Stand-in for the ShareSDK sign-in service: the hook an app extends to restyle the authorization page.
 * That page is not rebuilt here, so nothing creates an adapter or hands it a page. */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	// set by the authorization page that shows this adapter
	Activity activity;
	TitleLayout titleLayout;
	View bodyView;

	public void onCreate() {
	}

	public Activity getActivity() {
		return activity;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void hideShareSDKLogo() {
	}

	public void disablePopUpAnimation() {
	}
}
