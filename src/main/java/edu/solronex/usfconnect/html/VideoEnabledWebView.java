/*
 * Adds no behaviour to WebView. Its three constructors pass straight through, so it can be created
 * in code or inflated from a layout, with or without a style.
 */
package edu.solronex.usfconnect.html;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the activity_html layout, whose full-screen video VideoEnabledWebChromeClient shows.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
