package edu.solronex.usfconnect.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Object the portal's pages reach as window.localService.
 */
public class ServiceProvider {

	private LoadingContentListener currentLoadingContentListener;
	private String jsonResult;

	/**
	 * The activity is not kept.
	 */
	public ServiceProvider(Activity activity) {
	}

	public void setCurrentLoadingContentListener(LoadingContentListener listener) {
		this.currentLoadingContentListener = listener;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}

	/**
	 * The JSON handed to the view, or null when there is none.
	 */
	@JavascriptInterface
	public String getJsonResult() {
		// This runs on the WebView's JavaScript thread, not the UI thread.
		return jsonResult;
	}

	/**
	 * Called by the page once its content has loaded.
	 */
	@JavascriptInterface
	public void loadContentComplete() {
		// A listener must be set before the page calls this.
		currentLoadingContentListener.loadContentComplete();
	}
}
