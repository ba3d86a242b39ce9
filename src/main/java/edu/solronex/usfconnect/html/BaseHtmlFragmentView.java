/*
 * Shows a web page inside a fragment, as a full-size WebView with a centered progress spinner
 * stacked over it. The page path comes from the "htmlFile" argument. updateView shows the spinner,
 * registers a new ServiceProvider as the page's "localService" JavaScript object, and loads either
 * the absolute URL or the path under the API host's "connect/" folder. ServiceProvider is given
 * this fragment so it can call loadContentComplete, which hides the spinner. onStop writes the
 * current URL back into the arguments, so a rebuilt view reopens the page last shown rather than
 * the first one.
 */
package edu.solronex.usfconnect.html;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.js.LoadingContentListener;
import edu.solronex.usfconnect.js.ServiceProvider;
import edu.solronex.usfconnect.util.Utils;

import java.io.Serializable;

public class BaseHtmlFragmentView extends Fragment implements LoadingContentListener {

	/**
	 * Either an absolute http(s) URL or a path relative to the API host's "connect/" folder.
	 */
	private String htmlFile;

	/**
	 * The content view that will contain the progress indicator.
	 */
	private View mProgressContainer;

	/**
	 * The ID to be assigned to the view containing the progress indicator.
	 */
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

	protected WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		Bundle b = getArguments();
		if (b != null){
			if (b.getString("htmlFile") != null){
				this.htmlFile = b.getString("htmlFile");
			}
		}

		FragmentActivity context = getActivity();

		FrameLayout mainFrameLayout = new FrameLayout(context);

		LinearLayout progressContainer = new LinearLayout(context);
		progressContainer.setId(INTERNAL_PROGRESS_CONTAINER_ID);
		progressContainer.setOrientation(LinearLayout.VERTICAL);
		// Hidden until updateView makes it visible for a load.
		progressContainer.setVisibility(View.GONE);
		progressContainer.setGravity(Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		progressContainer.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mProgressContainer = progressContainer;

		// WebView

		webview = new WebView(getActivity());

		webview.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		webview.setVisibility(View.VISIBLE);

		webview.setLongClickable(false);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowFileAccess(true);

		webview.getSettings().setUserAgentString(Utils.getHttpUserAgent(getActivity()));

		//Configuração que permite carregar o conteúdo da página de acordo com o tamanho da WebView:
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);

		// With overview mode and a wide viewport, an initial scale of 1 percent lets the WebView
		// zoom out until the page width fits.
		webview.setInitialScale(1);

		webview.setPadding(0, 0, 0, 0);

		webview.setDownloadListener(new CustomDownloadListener(getActivity()));
		webview.setWebChromeClient(new InternalWebChromeViewClient(getActivity(), mProgressContainer));
		webview.setWebViewClient(new CustomWebViewClient(getActivity()));
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

		mainFrameLayout.addView(webview);
		// Added after the WebView, so the spinner draws on top of the page while it is visible.
		mainFrameLayout.addView(mProgressContainer,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainFrameLayout.setLayoutParams(contentParams);

		updateView(null);

		return mainFrameLayout;
	}

	@Override
	public void onStop() {

		super.onStop();

		if (webview.getUrl() != null){

			this.htmlFile = webview.getUrl().replaceAll("file:///android_asset/www/", "");

			Bundle b = getArguments();
			if (b != null){
				b.putString("htmlFile", htmlFile);
			}

		}

	}

	public void updateView(Serializable jsonResult){

		mProgressContainer.setVisibility(View.VISIBLE);

		ServiceProvider wsp = new ServiceProvider(getActivity());
		wsp.setCurrentLoadingContentListener(this);
		if (jsonResult != null){
			wsp.setJsonResult(jsonResult.toString());
		}
		// Registered before loadUrl because an object added to a WebView becomes visible to pages
		// only from the next load on.
		webview.addJavascriptInterface(wsp, "localService");

		CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);

		if (isExternal()){
			webview.loadUrl(htmlFile);
		} else {
			webview.loadUrl(getString(R.string.host_api)+"connect/"+this.htmlFile);
		}
	}

	@Override
	public void loadContentComplete() {
		// Posted to the UI thread so this callback works from any calling thread, since views may
		// only be changed on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressContainer.clearAnimation();
				mProgressContainer.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			}
		});
	}

	private boolean isExternal(){
		return htmlFile != null && (htmlFile.startsWith("http://") || htmlFile.startsWith("https://"));
	}

}
