/*
 * Shows a post's HTML in a WebView dialog with an OK button. The markup comes from the "html"
 * argument and is loaded against the portal base URL, so relative links resolve there.
 * PostWebViewClient intercepts every navigation, so no page ever replaces the post inside the
 * dialog.
 */
package edu.solronex.usfconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.html.HtmlActivity;
import edu.solronex.usfconnect.util.Utils;

public class PostWebViewDialogFragment extends DialogFragment {

	private WebView webview;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String html = getArguments().getString("html");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Visualização");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});


		View view = getActivity().getLayoutInflater().inflate(R.layout.stream_webview, null);
		this.webview = (WebView)view.findViewById(R.id.post_webview);
		webview.setWebViewClient(new PostWebViewClient(getActivity()));
		// The first argument is the base URL for relative links; the final null means no history
		// URL is recorded.
		webview.loadDataWithBaseURL("https://www.campus.example/apps/portal2/", html, "text/html", "utf-8", null);
		builder.setView(view);
		return builder.create();
	}

	private static class PostWebViewClient extends WebViewClient {

		private Context context;

		public PostWebViewClient(Context context) {
			super();
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean maillink = url.startsWith("mailto:");
			boolean fileLink = url.startsWith("file://");
			boolean usfLink = false;

			// A mailto URL with no mail app shows a toast and stays in the dialog.
			if(maillink){
				try{
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));    
					context.startActivity(intent);
				}catch(ActivityNotFoundException ex){
					String erro = "Não foi possível acessar este link! Tente novamente mais tarde!";
					Toast.makeText(context, erro, Toast.LENGTH_LONG).show();
				}
			} else if (fileLink){
				// Returning true without acting blocks the load silently.
				return true;
			} else {
				usfLink = Utils.verificaURLInstituicao(url);

				if(usfLink){
					Intent intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("htmlFile", url);
					intent.putExtra("title", "Visualização");
					context.startActivity(intent);
				} else {
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));    
						context.startActivity(intent);		
					}catch(Exception ex){
						ex.printStackTrace();
						String erro = "Não foi possível acessar este link! Tente novamente mais tarde!";
						Toast.makeText(context, erro, Toast.LENGTH_LONG).show();
					}

				}
			}
			// Always true, so the WebView itself never navigates away from the post.
			return true;
		}
	}

}
