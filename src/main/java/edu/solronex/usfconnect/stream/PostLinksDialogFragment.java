/*
 * Lists the labels of an action's "links" array and opens the tapped entry's "link" in an external
 * viewer. The array is parsed once in onCreateDialog and kept in links, so a tap's position maps
 * directly to an entry.
 */
package edu.solronex.usfconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostLinksDialogFragment extends DialogFragment {

	private JSONArray links;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Links");
		try{
			// Without "actionString", or if parsing fails, the dialog shows only its title and no
			// items.
			String actionString = getArguments().getString("actionString");
			if (actionString != null) {
				JSONObject json = new JSONObject(actionString);
				links = json.getJSONArray("links");
				int size = links.length();
				String[] arr = new String[size];
				for (int i = 0; i < size; i++) {
					String nome = links.getJSONObject(i).getString("label");
					arr[i] = nome;
				}
				builder.setItems(arr, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int position) {
						linkClick(position);						
					}
				});			
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		return builder.create();
	}
	
	/**
	 * Skips entries without "link"; a JSON failure or missing viewer app ends in a short error
	 * toast.
	 */
	private void linkClick(int position) {
		try {
			if (links != null && position < links.length()) {
				JSONObject link = links.getJSONObject(position);
				if (link != null && link.has("link")) {
					String href = link.getString("link");
					if (href != null) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
						getActivity().startActivity(browserIntent);
					}					
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Não foi possível acessar este link";
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();			
		}
	}

}
