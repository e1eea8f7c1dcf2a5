/*
 * Customizes the sharing framework's authorization page. onCreate hides the framework logo and
 * restyles the title bar returned by the base class. It then swaps the default pop-up entrance for
 * a slide-in from the left. It edits those views in place, so it relies on the title bar layout
 * the base class builds.
 */
package cn.sharesdk.onekeyshare;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.ralvavia.view.DeviceSize;
import com.example.kidproject.R;

public class CustomAuthorizeAdapter extends AuthorizeAdapter {
	
	@Override
	public void onCreate() {
		hideShareSDKLogo();
		TitleLayout llTitle = getTitleLayout();
		
		String strTitele = llTitle.getTvTitle().getText().toString();
		llTitle.getTvTitle().setText(strTitele+"分享授权");
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llTitle.getLayoutParams();
		// The title bar height is 8% of the screen height, truncated to an int. For example, a
		// 1280-pixel-tall screen gives 1280 × 0.08 = 102.4, stored as 102.
		layoutParams.height = (int)( new DeviceSize(getActivity()).getDeviceHeight()*0.08);
		llTitle.setBackgroundResource(R.drawable.titlebar_bg);
		TextView tvTitle =	llTitle.getTvTitle();
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// Index 1 depends on the child order of the title bar built by the base class.
		llTitle.getChildAt(1).setVisibility(View.GONE);
		
		
		disablePopUpAnimation();// 禁止弹出动画
		
		// The animation goes on the body's parent so the whole content area moves. It starts one
		// full width to the left (-1.0 of its own width) and ends at its resting place (0.0) over
		// 500 ms.
		View rv = (View) getBodyView().getParent();
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);

		ta.setDuration(500);
		rv.setAnimation(ta);
	}
	
}
