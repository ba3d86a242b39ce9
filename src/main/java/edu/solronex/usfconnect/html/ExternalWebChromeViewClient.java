/*
 * WebChromeClient for HtmlActivity that drives a progress bar and passes the page title and
 * JavaScript alerts to the activity.
 */
package edu.solronex.usfconnect.html;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import edu.solronex.usfconnect.util.Utils;

public class ExternalWebChromeViewClient extends WebChromeClient {

	private ProgressBar progressBar;
	private HtmlActivity htmlActivity;

	public ExternalWebChromeViewClient(){
		super();
	}

	public ExternalWebChromeViewClient(final ProgressBar progressBar, final HtmlActivity main){
		super();
		this.progressBar = progressBar;
		this.htmlActivity = main;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null){
			int progress = newProgress;
			// Clamped to at least 10 so a starting load shows a visible sliver; the bar hides at
			// 100.
			if (progress < 10){
				progress = 10;
			}

			progressBar.setProgress(progress);
			progressBar.setVisibility(progress==100 ? View.GONE : View.VISIBLE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		htmlActivity.setTitle(title);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
		Utils.showAlert(message, htmlActivity);
		// The page is not held waiting for the alert to be closed.
		result.confirm();
		return true;
	}

}
