package edu.solronex.usfconnect.js;

/**
 * Told when a page says that its content has loaded.
 */
public interface LoadingContentListener {

	/**
	 * ServiceProvider calls this from the page's JavaScript, on the WebView's JavaScript thread
	 * rather than the UI thread.
	 */
	public void loadContentComplete();
}
