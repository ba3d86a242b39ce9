/*
 * Shows a dialog for writing a post of up to 140 characters and choosing which of the user's
 * groups may see it, then sends the post to the server. Creating the dialog starts a GET for the
 * groups. onGruposResult fills the multi-select spinner, and setGruposSelecionados turns its
 * checked flags into group objects. The positive button is wired in onShow, so enviar validates
 * first and the dialog closes only after onPostSaveResult sees a successful save, which also
 * reloads the stream list when one can be found.
 */
package edu.solronex.usfconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.json.http.GetAsyncTask;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.json.http.PostAsyncTask;
import edu.solronex.usfconnect.json.http.PostRequest;
import edu.solronex.usfconnect.util.MultiSpinner;
import edu.solronex.usfconnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoPostDialogFragment extends DialogFragment {

	private EditText txtComentario;
	private MultiSpinner spinnerGrupos;
	private StreamListFragment streamListFragment;
	/**
	 * Raw group array from the server; spinner positions index into it, so it must not change
	 * while the spinner shows these names.
	 */
	private JSONArray grupos;
	/**
	 * Three states: null blocks sending (groups not loaded yet, or every box unchecked), an empty
	 * list means all the user's groups, and a non-empty list holds the chosen group objects.
	 */
	private List<JSONObject> gruposSelecionados = null;

	public NovoPostDialogFragment(StreamListFragment streamListFragment) {
		super();
		this.streamListFragment = streamListFragment;
	}

	/**
	 * Used when the framework recreates the fragment; streamListFragment then stays null and
	 * getStreamListFragment looks it up from MainActivity.
	 */
	public NovoPostDialogFragment() {
		super();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Novo Post");
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// A null listener here; the real handler is attached in onShow, because the default button
		// handler always dismisses the dialog, even when validation fails.
		builder.setPositiveButton(R.string.publicar, null);
		
		View view = getActivity().getLayoutInflater().inflate(R.layout.novo_post, null);
		txtComentario = (EditText) view.findViewById(R.id.txt_comentario);
		
		if (Utils.hasJellyBean()) {
			txtComentario.setBackground(null);
		} else {
			txtComentario.setBackgroundDrawable(null);
		}
		
		spinnerGrupos = (MultiSpinner) view.findViewById(R.id.spinner_grupos);
		String url = "https://www.campus.example/apps/portal2/json/perfil/grupos";
		// The groups arrive asynchronously, so the user can press publish before they load;
		// gruposSelecionados is still null then and enviar refuses.
		GetAsyncTask getAsyncTask = new GetAsyncTask(new JsonResultHandler() {
			@Override
			public void onJsonResult(JsonResult jsonResult) {
				onGruposResult(jsonResult);				
			}
		}, getActivity());
		getAsyncTask.execute(url);
				
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button button = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setOnClickListener(okButtonClickListener);
			}
		});

		return dialog;
	}
	
	/**
	 * On failure, a toast appears only if the result reports an error; the spinner stays empty and
	 * sending stays blocked.
	 */
	private void onGruposResult(JsonResult jsonResult) {
		if (!jsonResult.hasSuccess() || !jsonResult.hasJsonArray()) {
    		if (jsonResult.hasError()) {
    			String erro = "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!";
        		Toast.makeText(getActivity(), erro, Toast.LENGTH_LONG).show();
    		}
    		return;		
		}
		
		try{		
			gruposSelecionados = new ArrayList<JSONObject>();
			grupos = jsonResult.getJsonArray();
			List<String> gruposNomes = new ArrayList<String>();
			for (int i = 0; i < grupos.length(); i++) {
				JSONObject json = grupos.getJSONObject(i);
				String nomeGrupo = json.getString("nome");
				gruposNomes.add(nomeGrupo);				
			}
			
			// Spinner item i is the "nome" of grupos[i], and that order is what
			// setGruposSelecionados relies on.
			spinnerGrupos.setItems(gruposNomes, "Todos os meus Grupos;", new MultiSpinner.MultiSpinnerListener() {
		        public void onItemsSelected(boolean[] selected) {
		        	setGruposSelecionados(selected);
		        }
		    });
		}catch(Exception ex){
			ex.printStackTrace();
    	}
	}
	
	/**
	 * selected[i] maps to grupos[i]. For example, flags {true,false,true} select groups 0 and 2,
	 * and all false resets the list to null.
	 */
	private void setGruposSelecionados(boolean selected[]) {
		gruposSelecionados = new ArrayList<JSONObject>();
		boolean temGrupo = false;
		try{
			for (int i = 0; i < selected.length; i++) {		
				if (selected[i]) {
					temGrupo = true;
					JSONObject grupo = grupos.getJSONObject(i);
					gruposSelecionados.add(grupo);
				}		
			}		
			if (!temGrupo) {
				gruposSelecionados = null;
			}			
		}catch(Exception ex){
			ex.printStackTrace();
    	}
	}
	
	/*
	 * 
	 * 
    texto	Texto do Post
    codigos	Lista de códigos dos grupos separados por ";"
    nomes	Lista de nomes dos grupos separados por ";"
    origem	Informar json
	 * 
	 * 
	 */
	
	private void enviar(DialogInterface dialog) {
		String erro = null;
		
		// Checked first, so an empty message is not reported while no group is chosen.
		if (gruposSelecionados == null) {
			erro = "Escolha quais os grupos que poderão visualizar este Post";
		} else {
			String txtComentarioValor = txtComentario.getText().toString();
			// Limits apply to the trimmed text, but the untrimmed text is sent. For example, "   "
			// trims to length 0 and is rejected.
			if (txtComentarioValor == null || txtComentarioValor.trim().length() <= 0) {
				erro = "Digite sua mensagem!";
			} else if (txtComentarioValor.trim().length() > 140) {
				erro = "Sua mensagem deve ter no máximo 140 caracteres!";
			} else {
				// Both strings list the groups in the same order, so the n-th code matches the
				// n-th name.
				String codigos = getGruposCampo("codigo");
				String nomes = getGruposCampo("nome");
				String url = "https://www.campus.example/apps/portal2/mural/save";
				PostRequest postRequest = new PostRequest(url);
				postRequest.addParam("texto", txtComentarioValor);
				postRequest.addParam("codigos", codigos);
				postRequest.addParam("nomes", nomes);
				postRequest.addParam("origem", "json");
				
				PostAsyncTask postAsyncTask = new PostAsyncTask(new JsonResultHandler() {
					@Override
					public void onJsonResult(JsonResult jsonResult) {
						onPostSaveResult(jsonResult);						
					}
				}, getActivity());
				postAsyncTask.execute(postRequest);
			}
						
		}
		
		if (erro != null) {
			Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Any missing "mensagem" or other exception counts as failure and shows the generic error
	 * toast. On success the dialog is closed here, not by the button.
	 */
	private void onPostSaveResult(JsonResult jsonResult) {
		boolean sucesso = false;
		if (jsonResult.hasSuccess() && jsonResult.hasJsonObject()) {
			try {
				JSONObject json = jsonResult.getJsonObject();
				String mensagem = json.getString("mensagem");
				Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
				getDialog().dismiss();
				// getStreamListFragment gives null when the dialog was built with the no-argument
				// constructor and the current fragment is not a stream list: nothing to reload then.
				if (getStreamListFragment() != null) {
					getStreamListFragment().reloadStream();
				}
				sucesso = true;
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		if (!sucesso) {
			Toast.makeText(getActivity(), "Não foi possível criar o seu Post, tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Replaces the positive button's default handler in onShow, so a click only runs enviar and
	 * never closes the dialog by itself.
	 */
	private View.OnClickListener okButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			enviar(getDialog());
		}
	};
	
	/**
	 * Caches the current MainActivity fragment on first success, so later calls skip the lookup.
	 * It returns null when no stream list fragment is reachable.
	 */
	public StreamListFragment getStreamListFragment() {
		if (streamListFragment == null) {
			if (getActivity() != null && getActivity() instanceof MainActivity ) {
				MainActivity mainActivity = (MainActivity) getActivity();
				Fragment fragment = mainActivity.getCurrentFragment();
				if (fragment != null) {
					if (fragment instanceof StreamListFragment) {
						streamListFragment = (StreamListFragment) fragment;
					}
				}
			}
		}
		
		return streamListFragment;
	}
	
	/**
	 * Joins one attribute of the chosen groups, each followed by ";". For example, codes "12" and
	 * "34" give "12;34;". If gruposSelecionados is null, or a group lacks the attribute, the
	 * result is null.
	 */
	private String getGruposCampo(String atributo) {
		
		String ret = null;
		if (gruposSelecionados != null) {
			try {
				if (gruposSelecionados.size() == 0) {
					// An empty selection sends fixed all-groups markers, with a different value
					// for codes than for names.
					ret = atributo.equals("codigo") ? "Todos;" : "Todos os meus grupos;";
				} else {
					
					ret = "";
					for (JSONObject grupo : gruposSelecionados) {
						ret += grupo.getString(atributo) + ";";
					}

				}
				
				
				
			} catch (JSONException e) {
				ret = null;
			}

		}
				
		return ret;
	}

}
