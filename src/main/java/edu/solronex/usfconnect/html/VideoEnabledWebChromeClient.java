package edu.solronex.usfconnect.html;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

/**
 * Shows a page's full-screen video in videoLayout, hiding nonVideoLayout while it plays.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View nonVideoLayout;
	private ViewGroup videoLayout;
	private View loadingView;

	private boolean videoFullscreen = false;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	private ToggledFullscreenCallback toggledFullscreenCallback;

	/**
	 * The webView and progressBar arguments are not kept.
	 */
	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView, ProgressBar progressBar) {
		super();
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	/**
	 * The callback is told true on entering full screen and false on leaving it.
	 */
	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one video is shown at a time; a second one is refused.
		if (videoFullscreen) {
			// The refused view is told at once that it is hidden, so the page does not wait on it.
			callback.onCustomViewHidden();
			return;
		}

		videoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;

		// INVISIBLE rather than GONE keeps the page's place in the layout while the video covers
		// it.
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(videoView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// A call while no video is showing does nothing, so onBackPressed and repeated hides are
		// both harmless.
		if (videoFullscreen) {
			videoLayout.setVisibility(View.INVISIBLE);
			videoLayout.removeView(videoView);
			nonVideoLayout.setVisibility(View.VISIBLE);

			// The fields are reset before the callback runs, so a hide that re-enters from inside
			// it finds videoFullscreen already false.
			CustomViewCallback callback = videoViewCallback;

			videoFullscreen = false;
			videoView = null;
			videoViewCallback = null;

			callback.onCustomViewHidden();

			if (toggledFullscreenCallback != null) {
				toggledFullscreenCallback.toggledFullscreen(false);
			}
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView;
	}

	/**
	 * Leaves full screen and returns true while a video is full screen; otherwise returns false.
	 */
	public boolean onBackPressed() {
		if (videoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
