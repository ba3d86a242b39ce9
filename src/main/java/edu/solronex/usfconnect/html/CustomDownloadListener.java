/*
 * Hands each file download started in a WebView to the system DownloadManager, passing along the
 * WebView's cookies for that URL so the request carries the same session as the page. The user
 * sees a download notification and a toast.
 */
package edu.solronex.usfconnect.html;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

public class CustomDownloadListener implements DownloadListener {

	private Context context;

	public CustomDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

		Uri source = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(source);

		// Verifica se tem algum cookie de sessão, para poder baixar o arquivo mesmo estando logado
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies != null) {
			request.addRequestHeader("Cookie", cookies);
		}

		request.allowScanningByMediaScanner();
		// The notification stays visible while downloading and after completion.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);

		Toast.makeText(context, "O arquivo está sendo transferido. Verifique os seus downloads!", Toast.LENGTH_LONG).show();

	}
}
