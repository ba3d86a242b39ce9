/*
 * Shows a web page in a VideoEnabledWebView as its own activity, the class HtmlViewCreator names
 * for popup views. onCreate stops before building anything unless the user is loaded. It then
 * reads "htmlFile" and "title" from the extras, wires a chrome client with a progress bar and
 * fullscreen video support plus the shared link and download handlers, and loads the page. Back
 * first goes to the chrome client, then walks WebView history, then closes. Pause and resume are
 * forwarded so the WebView follows the activity lifecycle.
 */
package edu.solronex.usfconnect.html;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.util.Utils;
import edu.solronex.usfconnect.xml.AppFactory;

public class HtmlActivity extends AppCompatActivity {

	private VideoEnabledWebChromeClient webChromeClient;
	private VideoEnabledWebView webView;
	private ProgressBar progressBar;
	private String htmlFile;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Se o usuário não estiver carregado, não continua a montagem da tela
		if (!AppFactory.checkUserLoaded(this)){
			return;
		}
		
		setContentView(R.layout.activity_html);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("htmlFile") != null){
			htmlFile = extras.getString("htmlFile");
		}
		if (extras != null && extras.getString("title") != null){
			setTitle(extras.getString("title"));
		}
		
        // Makes the home icon clickable; onOptionsItemSelected finishes the activity on
        // android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
		
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		
		// Initialize the VideoEnabledWebChromeClient and set event handlers
		webView = (VideoEnabledWebView) findViewById(R.id.webview);

		webView.getSettings().setUserAgentString(Utils.getHttpUserAgent(this));

		View nonVideoLayout = findViewById(R.id.nonVideoLayout); 
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);       
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null); // Shown while the video is loading
        // Subclassed to add the same progress handling as ExternalWebChromeViewClient: the value
        // is at least 10 so the bar shows at load start, and the bar hides at 100.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView, progressBar)
        {
        	@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (HtmlActivity.this.progressBar != null){
					int progress = newProgress;
					if (progress < 10){
						progress = 10;
					}

					HtmlActivity.this.progressBar.setProgress(progress);
					HtmlActivity.this.progressBar.setVisibility(progress==100 ? View.GONE : View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

        }; // Subscribe to the VideoEnabledWebChromeClient.onToggledFullscreen callback
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Entering fullscreen hides the action bar, sets the fullscreen and keep-screen-on
				// window flags and dims the system bars. Leaving clears exactly those two flags
				// with AND-NOT and restores the bars, so other window flags stay as they were.
				if (fullscreen){
					getSupportActionBar().hide();
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);

					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else{
					getSupportActionBar().show();
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}

			}
		});

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.setDownloadListener(new CustomDownloadListener(this));
        // JavaScript and DOM storage are enabled here, after the clients are set and before the
        // first loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        if (htmlFile != null){

            // Same rule as BaseHtmlFragmentView: absolute http(s) URLs load as given, and other
            // paths load under the API host's "connect/" folder.
            if (htmlFile.startsWith("http://") || htmlFile.startsWith("https://")){
                webView.loadUrl(htmlFile);
            } else {
                webView.loadUrl(getString(R.string.host_api) + "connect/" + htmlFile);
            }

            // For a .pdf path the load is started and the activity finishes right away, so it does
            // not stay on screen.
            if (htmlFile.endsWith(".pdf")){
                finish();
            }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_html, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			finish();
		    return true;
		}
		if (item.getItemId() == R.id.item_webview_refresh){
			webView.reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
	    // The chrome client's onBackPressed returning true means it consumed the press, so neither
	    // history nor the default handling runs.
	    if (!webChromeClient.onBackPressed())
	    {
	        if (webView.canGoBack())
	        {
	            webView.goBack();
	        }
	        else
	        {
	            // Standard back button implementation (for example this could close the app)
	            super.onBackPressed();
	        }

	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * Holds the path or URL read from the extras; changing it later does not reload the page.
	 */
	public String getHtmlFile() {
		return htmlFile;
	}

	public void setHtmlFile(String htmlFile) {
		this.htmlFile = htmlFile;
	}
}
