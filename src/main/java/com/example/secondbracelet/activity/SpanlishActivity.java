/*
 * Shows three full-screen images in a ViewPager whose adapter builds each page on demand through
 * createPage. Only the last page gets a button. Tapping it stores "First" as false in
 * SharedConfig, opens SMS_RandLActivity and finishes this activity, so Back does not lead back to
 * the intro.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.kidproject.R;
import com.example.welcome.SharedConfig;
import com.fenleto.SMS_RandLActivity;

/**
 * The first-run intro: three pages, the last with a button that ends the intro for good and goes
 * on to the login.
 */
public class SpanlishActivity extends Activity {
	private static final int[] PAGES = { R.drawable.welcome_01, R.drawable.welcome_02,
			R.drawable.welcome_03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spanlish);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpage);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page views themselves, so matching by identity is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = createPage(position);
				// The adapter must add the page to the container itself; destroyItem removes it
				// again when the pager drops it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private View createPage(int position) {
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(PAGES[position]);
		// With three pages, positions 0 and 1 are plain images, and position 2 is wrapped in a
		// frame with the button.
		if (position < PAGES.length - 1) {
			return image;
		}
		FrameLayout last = new FrameLayout(this);
		last.addView(image);
		Button experience = new Button(this);
		experience.setText(R.string.spanlishactivity_btn_experience_str);
		experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, before the next screen starts.
				new SharedConfig(SpanlishActivity.this).GetConfig().edit()
						.putBoolean("First", false).commit();
				startActivity(new Intent(SpanlishActivity.this, SMS_RandLActivity.class));
				finish();
			}
		});
		// Places the button over the image at the bottom centre.
		last.addView(experience, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		return last;
	}
}
