/*
 * Shows a fixed web site in a WebView, with a loading panel whose text cycles through four strings
 * every 300 ms while a page loads. onCreate builds the views, starts the cycling, loads the start
 * URL and installs MyClient. MyClient's page start and finish callbacks show or hide the panel and
 * restart or stop the cycling. MyClient also records the last failing URL, which both back
 * handlers read to choose between leaving the screen and going back in page history. All timing
 * runs on one Handler created in onCreate, and its runnables share isLoading and index.
 */
package com.example.secondbracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.r0adkll.slidr.Slidr;

public class OfficialNet extends Activity {
	private WebView webview;
	/**
	 * Start page; the back handlers also build the two home page addresses by appending paths to
	 * it.
	 */
	private String myurl = "http://www.vendor.example/";
	/**
	 * Written only by MyClient.onReceivedError and never cleared here, so once the start URL has
	 * failed, every later back press leaves the screen.
	 */
	public String failingUrl;
	private TextView tvPrompt;
	private View llProgress;
	/** 进度条加载文字 */
	private TextView tvPro;
	/** 进度加载 */
	private Handler mHandler;
	/** 是否正在加载中 */
	private boolean isLoading;
	/** 轮播文字 */
	private String[] proText = { "努力加载中", "努力加载中.", "努力加载中..", "努力加载中..." };
	/** 控制文字轮播 */
	protected int index;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_officialnet);
		Slidr.attach(this, 0, 0);
		initTitleBar();
		mHandler = new Handler();
		llProgress = findViewById(R.id.ll_progress);
		tvPro = (TextView) findViewById(R.id.tv_progress);
		tvPrompt = (TextView) findViewById(R.id.tv_web_prompt);
		ImageButton ibtnRefresh = (ImageButton) findViewById(R.id.ibtn_web_refresh);
		webview = (WebView) findViewById(R.id.o_n);
		startProText();// 开启进度提示

		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webview.setInitialScale(1);
		webview.requestFocus();
		webview.loadUrl(myurl);
		webview.setWebViewClient(new MyClient());

		ibtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新加载
				stopProText();
				try {
					Thread.sleep(300);
					webview.reload();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});

		// 提示文字显示约三秒后隐藏
		mHandler.postDelayed(new Runnable() {
			// Counts ticks: the runs at 1, 2 and 3 seconds raise it to 3, and the run at 4 seconds
			// hides the prompt and stops reposting.
			private int sec;

			@Override
			public void run() {
				if (sec == 3) {
					tvPrompt.setVisibility(View.GONE);
				} else {
					sec++;
					mHandler.postDelayed(this, 1000);
				}

			}
		}, 1000);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onStart() {
		super.onStart();
	}

	private void initTitleBar() {
		View titleBar = findViewById(R.id.titleBar_official);
		TextView tv = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		tv.setText("官方网站");
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leave the screen when nothing is loaded, the start URL failed, a home page is
				// shown or there is no page to go back to; otherwise step back in the page history.
				if (webview.getUrl() == null || !webview.canGoBack()
						|| myurl.equals(failingUrl)
						|| (myurl + "index.asp").equals(webview.getUrl())
						|| (myurl + "chinese/index.asp").equals(webview
						.getUrl())) {
					finish();
				} else {
					webview.goBack();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.wtf("getWebUrl", webview.getUrl());
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same rule as the title bar back arrow, so the hardware key and the arrow behave
			// alike.
			if (webview.getUrl() == null || !webview.canGoBack() || myurl.equals(failingUrl)
					|| (myurl + "index.asp").equals(webview.getUrl())
					|| (myurl + "chinese/index.asp")
					.equals(webview.getUrl())) {
				finish();
			} else {
				webview.goBack();
			}

		}
		// Back is handled here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		stopProText();
		// Passing true also deletes the cached files on disk, not just the ones in memory.
		webview.clearCache(true);
		super.onDestroy();
	}

	private void startProText() {
		isLoading = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once stopProText clears the flag, the next run neither updates the text nor
				// reposts, which ends the chain.
				if (isLoading) {
					// Modulo 4 walks the four strings in turn, so index 5 shows the second one;
					// index keeps rising until stopProText resets it.
					tvPro.setText(proText[index % 4]);
					index++;
					mHandler.postDelayed(this, 300);
				}
			}
		}, 300);
	}

	private void stopProText() {
		tvPro.setText(proText[0]);
		isLoading = false;
		index = 0;
	}

	class MyClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// 加载完成
			llProgress.setVisibility(View.GONE);
			stopProText();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 开始加载
			if (llProgress.getVisibility() == View.GONE) {
				llProgress.setVisibility(View.VISIBLE);
				startProText();// 开启提示
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			Log.wtf("errorCode=>" + errorCode, "description=>" + description
					+ "   failingUrl=>" + failingUrl);
			// Stored on the activity so the back handlers can compare it with the start URL.
			OfficialNet.this.failingUrl = failingUrl;
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}
}
