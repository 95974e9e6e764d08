/*
 * Puts up a bare indeterminate progress dialog when a page starts loading and dismisses it when
 * loading finishes.
 */
package com.peldarex.pharm;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a spinner while a page loads and hides it when the page is finished.
 */
public class WebClient extends WebViewClient {

	protected Context context;
	protected ProgressDialog spinner;

	public WebClient(Context context) {
		this.context = context;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A second start before the finish, as on a redirect, reuses the dialog already showing
		// instead of stacking another.
		if (spinner == null || !spinner.isShowing()) {
			spinner = ProgressDialog.show(context, "", "", true);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (spinner != null && spinner.isShowing()) {
			spinner.dismiss();
		}
	}
}
