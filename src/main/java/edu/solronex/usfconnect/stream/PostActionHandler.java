/*
 * Handles a tap on a post action described by a JSON object with a "type". A "link" opens either
 * in an external app or inside HtmlActivity. A "links" action shows PostLinksDialogFragment with
 * the whole action. An "openAsHTML" action with "html" shows that markup in
 * PostWebViewDialogFragment. Other types do nothing.
 */
package edu.solronex.usfconnect.stream;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.html.HtmlActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PostActionHandler implements View.OnClickListener {

	private JSONObject action; 
	
	private Context context;
	
	private MainActivity mainActivity;

	/**
	 * context starts activities; mainActivity supplies the fragment manager for the dialog types.
	 */
	public PostActionHandler(JSONObject action, Context context, MainActivity mainActivity) {
		this.action = action;
		this.context = context;
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View view) {
		try {
			// A missing "type", "link" or "label" throws JSONException; the stack trace is printed
			// and the tap has no visible effect.
			String type = action.getString("type");
			if ("link".equals(type)) {
				String link = action.getString("link");
				
				// Only "rel" equal to "external" goes to an outside app; any other or absent rel
				// opens the link in HtmlActivity, titled with the action's "label".
				if (action.has("rel") && "external".equals(action.getString("rel"))) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					try {
						context.startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("htmlFile", link);
					intent.putExtra("title", action.getString("label"));
					context.startActivity(intent);
				}				
				
			} else if ("links".equals(type)) {
				PostLinksDialogFragment postLinksDialog = new PostLinksDialogFragment();
				Bundle bundle = new Bundle();
				// Passed as the JSON text; PostLinksDialogFragment reads it back with getString
				// and parses "links" from it.
				bundle.putSerializable("actionString", action.toString());
				postLinksDialog.setArguments(bundle);
				
				postLinksDialog.show(this.mainActivity.getSupportFragmentManager(), "PostLinksDialogFragment");
			} else if ("openAsHTML".equals(type) && action.has("html")) {
				String html = action.getString("html");
				PostWebViewDialogFragment postWebViewDialogFragment = new PostWebViewDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("html", html);
				postWebViewDialogFragment.setArguments(bundle);
				
				postWebViewDialogFragment.show(this.mainActivity.getSupportFragmentManager(), "PostWebViewDialogFragment");				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

}
