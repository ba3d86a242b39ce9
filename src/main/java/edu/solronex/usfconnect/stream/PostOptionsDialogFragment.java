/*
 * Lists a post's server-defined options and runs the chosen one after a confirmation. setPost must
 * be called before the dialog is shown, and setStreamListFragment before any option runs, because
 * callServer uses that fragment's activity and swipe layout. The server reply is shown as an
 * alert, and on success the stream is reloaded.
 */
package edu.solronex.usfconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import edu.solronex.usfconnect.json.http.GetAsyncTask;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOptionsDialogFragment extends DialogFragment {

	private String postId;
	/**
	 * Parallel arrays: optionsNome[i] is the label shown and optionsCodigo[i] the code sent for
	 * the same option.
	 */
	private String[] optionsNome;
	private String[] optionsCodigo;
	private StreamListFragment streamListFragment;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Opções");
		// Both arrays stay null when the post has no options, so no items are listed and
		// executeOption is never reached.
		if (optionsNome != null) {
			builder.setItems(optionsNome, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   executeOption(which);
	               }
	        });
		}	
		
		return builder.create();
	}	
	
	/**
	 * A missing "id" or "options", or a bad entry, stops parsing at that point; an id read before
	 * the failure is kept.
	 */
	public void setPost(JSONObject json) {
		if (json != null) {
			try {
				postId = json.getString("id");			
				JSONArray arr = json.getJSONArray("options");
				if (arr != null && arr.length() > 0) {
					optionsNome = new String[arr.length()];
					optionsCodigo = new String[arr.length()];
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						optionsNome[i] = o.getString("nome");
						optionsCodigo[i] = o.getString("codigo");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
	}
	
	private void executeOption(final int which) {
		// Also rejects a null post id, so a post whose "id" failed to parse never reaches the
		// server.
		if (this.postId != null && which >=0 && which < optionsCodigo.length) {
			final Context context = getActivity();
			String message = "Tem certeza que deseja " + optionsNome[which] + " este Post?";
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					callServer(which, context);
				}
			};
			
			Utils.showAlertConfirm(message, context, listener);
		}
	}
	
	private void callServer(int which, final Context context) {
		// The post id fills the path slot and the option code fills the opcao query value.
		String url = String.format("https://www.campus.example/apps/portal2/json/stream/executarOpcao/%s/?opcao=%s", this.postId, optionsCodigo[which]);
		GetAsyncTask task = new GetAsyncTask(new JsonResultHandler() {
			@Override
			public void onJsonResult(JsonResult jsonResult) {
				// The indicator stops with the answer; reloadStream starts it again for its load.
				setRefreshing(false);
				if (jsonResult.hasSuccess() && jsonResult.hasJsonObject()) {
					try {
						JSONObject json = jsonResult.getJsonObject();
						String message = json.getString("mensagem");
						Utils.showAlert(message, context);
						// A reply without "mensagem" skips both the alert and the reload.
						if (streamListFragment != null) {
							streamListFragment.reloadStream();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String message = "Não foi possível executar esta operação! Tente novamente mais tarde!";
					Utils.showAlert(message, context);
				}
				
			}
		}, this.streamListFragment.getActivity());
		// The refresh indicator starts before the request.
		setRefreshing(true);
		task.execute(url);		
	}

	/**
	 * Both calls need streamListFragment to be set.
	 */
	private void setRefreshing(boolean refreshing) {
		// The tablet layout has no SwipeRefreshLayout.
		if (this.streamListFragment.getSwipeLayout() != null) {
			this.streamListFragment.getSwipeLayout().setRefreshing(refreshing);
		}
	}

	public void setStreamListFragment(StreamListFragment streamListFragment) {
		this.streamListFragment = streamListFragment;		
	}
	
}
