/*
 * Reads the title and the address from the bundle, and loads the page in an embedded WebView.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

/**
 * Shows the page KEY_TARGET_URL under the title KEY_TITLE.
 */
public class ShowWebViewController extends AbstractViewController {

	public ShowWebViewController(AbstractTabRootManager manager, Bundle args) {
		super(manager, R.layout.rd_web_view);
		((TextView) findViewById(R.id.title_text_view)).setText(args.getString("KEY_TITLE"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		// With a WebViewClient set, links open inside this view instead of handing off to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(args.getString("KEY_TARGET_URL"));
	}
}
