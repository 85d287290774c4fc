/*
 * Shows a localized legal text page in a WebView with an accept button. The caller passes three
 * intent extras: a title resource id for the bar, and a folder and name that UtilsHtml turns into
 * the page URL. Pressing accept returns RESULT_OK to the caller and closes the screen. While the
 * page loads, a progress bar is visible until the page finishes, and mailto links are handed to a
 * mail app instead of loading in the view.
 */
package com.dalnetix.drivesmart.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.HTMLParams;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsHtml;

public class LegalsActivity extends Activity {

	private WebView webView;
	private HTMLParams params;
	private static final String TAG = LegalsActivity.class.getSimpleName();
	private ProgressBar progressBar;
	private Button actionBarRightButton;
	/**
	 * Intent extra keys that callers use to pass the bar title resource id, the folder and the
	 * page name.
	 */
	public static final String KEY_TITLE_ID = "titleId";
	public static final String KEY_FOLDER_NAME = "folderName";
	public static final String KEY_NAME = "name";
	private TextView actionBarTitle;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//BEGIN----- ADD TO TRACK ADS ------
		AdTracker.trackEvent("legals", "Legal notices");
		AdTracker.onActivityCreated(this);
		//END----- ADD TO TRACK ADS ------
		getWindow().setBackgroundDrawable(null);

		// Must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_legals);
		// Callers must start this activity with extras, since getExtras() returns null without
		// them. The title id names the text of the bar.
		final int titleId = getIntent().getExtras().getInt(LegalsActivity.KEY_TITLE_ID);
		final String folderName = getIntent().getExtras().getString(LegalsActivity.KEY_FOLDER_NAME);
		final String name = getIntent().getExtras().getString(LegalsActivity.KEY_NAME);

		this.params = new HTMLParams();
		// The folder and page name become a localized URL to a page bundled with the app.
		this.params.setUrl(UtilsHtml.getLocalizedInternalUrl(folderName, name));
		this.params.setTitleId(titleId);
		this.webView = (WebView) findViewById(R.id.webView);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.actionBarTitle = (TextView) this.findViewById(R.id.actionBarTitle);
		this.actionBarRightButton = (Button) this.findViewById(R.id.actionBarRightButton);
		this.actionBarRightButton.setVisibility(View.VISIBLE);
		this.actionBarRightButton.setText(this.getResources().getString(R.string.find_friends_button_accept));
		// Accepting reports RESULT_OK with an empty Intent to the activity that started this one
		// for a result, then closes.
		this.actionBarRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				LegalsActivity.this.setResult(RESULT_OK, new Intent());
				LegalsActivity.this.finish();
			}
		});
		this.actionBarTitle.setText(titleId);

		// On Honeycomb and later the WebView is drawn in software.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Makes the WebView fully transparent, letting the layout show behind the page.
		this.webView.setBackgroundColor(0x00000000);
		this.webView.loadUrl(this.params.getUrl());
		// Enable the webView to open links inside it
		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(final WebView view, final String url) {
				// Hides the progress bar once loading ends, including when a later in-view link
				// finishes loading.
				LegalsActivity.this.progressBar.setVisibility(View.GONE);
				// A title id of 0 means none was given, so the page's own HTML title is used as
				// the activity title.
				if (LegalsActivity.this.params.getTitleId() == 0) {
					LegalsActivity.this.setTitle(view.getTitle());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
				boolean overrideUrl;
				// mailto links open a mail app through ACTION_SENDTO, and returning true keeps the
				// WebView from loading them; any other URL returns false and loads inside the
				// WebView.
				if (url.startsWith("mailto")) {
					try {
						LegalsActivity.this.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
					} catch (final ActivityNotFoundException e) {
						// No installed app can send mail, so the link does nothing.
					}
					overrideUrl = true;
				} else {
					overrideUrl = false;
				}
				return overrideUrl;
			}
		});
	}

	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		AdTracker.onActivityStop(this);
		super.onStop();
	}

}
