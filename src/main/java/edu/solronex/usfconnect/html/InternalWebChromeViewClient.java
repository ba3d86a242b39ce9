package edu.solronex.usfconnect.html;

import android.app.Activity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import edu.solronex.usfconnect.util.Utils;

/**
 * Chrome client of the web-page fragments: hides the progress container when the page has loaded.
 */
public class InternalWebChromeViewClient extends WebChromeClient {

	private Activity activity;
	private View progressContainer;

	public InternalWebChromeViewClient(Activity activity, View progressContainer) {
		super();
		// The activity is used only as the owner of alerts raised by the page.
		this.activity = activity;
		this.progressContainer = progressContainer;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The container is only ever hidden here and never shown again. A later load in the same
		// view therefore shows no progress.
		if (newProgress == 100) {
			progressContainer.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		Utils.showAlert(message, activity);
		// The page is not held waiting for the alert to be closed.
		result.confirm();
		return true;
	}

}
