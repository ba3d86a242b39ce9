package edu.solronex.usfconnect.json.http;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import edu.solronex.usfconnect.R;

import org.apache.http.cookie.Cookie;

/**
 * Runs the subclass's request in the background and hands the handler, on the UI thread, a
 * JsonResult made from the response body or from the exception thrown.
 */
public abstract class HttpAsyncTask<T> extends AsyncTask<T, Void, JsonResult> {

	private JsonResultHandler resultHandler;

	protected Context context;

	public HttpAsyncTask(JsonResultHandler resultHandler, Context context) {
		this.resultHandler = resultHandler;
		this.context = context;
	}

	/**
	 * Performs the request and returns the response body.
	 */
	protected abstract String load(T... params) throws Exception;

	@Override
	protected JsonResult doInBackground(T... params) {
		try {
			// A failure in load becomes an error result, so the handler is called after a run
			// either way.
			return new JsonResult(load(params));
		} catch (Exception e) {
			e.printStackTrace();
			return new JsonResult(e);
		}
	}

	/**
	 * Copies the HTTP client's cookies into the WebView cookie manager, so web views share the
	 * session.
	 */
	protected void syncCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// A new store reads the saved prefs and first drops any expired or unreadable entries.
		for (Cookie cookie : new PersistentCookieStore(context).getCookies()) {
			// For example, a cookie sid=abc on domain host with path / gives "sid=abc;
			// domain=host; path=/".
			String value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
			if (cookie.getPath() != null) {
				value += "; path=" + cookie.getPath();
			}
			// Every cookie is set against the host_api URL, whatever its own domain.
			cookieManager.setCookie(context.getString(R.string.host_api), value);
		}
	}

	@Override
	protected void onPostExecute(JsonResult result) {
		resultHandler.onJsonResult(result);
	}
}
