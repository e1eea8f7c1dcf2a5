/* Stand-in for the ShareSDK sharing service: the title bar of its pages, which are not rebuilt here. */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

	private TextView tvTitle;

	public TitleLayout(Context context) {
		super(context);
	}

	/**
	 * This is always null here, because nothing sets it, unlike ShareSDK, whose title bar returns
	 * its title view.
	 */
	public TextView getTvTitle() {
		return tvTitle;
	}
}
