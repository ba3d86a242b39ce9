/*
 * The dialog wraps a layout with a WebView and a text field. onCreateDialog reads the post id from
 * the arguments, loads that post's comments page and wires the send button. A send posts the id
 * and text through PostAsyncTask, and the reply returns to onComentarResult through an anonymous
 * handler. A success reloads the same page so the new comment appears.
 */
package edu.solronex.usfconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.html.CustomWebViewClient;
import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.json.http.PostAsyncTask;
import edu.solronex.usfconnect.json.http.PostRequest;

import org.json.JSONObject;

/**
 * Shows a post's comments page (argument "postId") and sends a new comment to the portal.
 */
public class ComentariosDialogFragment extends DialogFragment {

	private String postId;
	private WebView webview;
	private EditText txtNovoComentario;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must be present and carry postId; carregarComentarios and enviar both use
		// the value read here.
		postId = getArguments().getString("postId");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Comentários");

		// The root is null because AlertDialog supplies the parent once builder.setView attaches
		// the view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.stream_comentarios, null);
		webview = (WebView) view.findViewById(R.id.comentarios_webview);
		// JavaScript and DOM storage are turned on because the comments page is rendered in the
		// WebView.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new CustomWebViewClient(getActivity()));
		carregarComentarios();

		txtNovoComentario = (EditText) view.findViewById(R.id.txt_novo_comentario);
		Button cmdNovoComentario = (Button) view.findViewById(R.id.cmd_novo_comentario);
		cmdNovoComentario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviar();
			}
		});

		builder.setView(view);
		return builder.create();
	}

	private void carregarComentarios() {
		// The host_api resource plus the comments page path, with postId put into the query as
		// given.
		webview.loadUrl(getString(R.string.host_api) + "connect/stream/comentarios.html?postId=" + postId);
	}

	private void enviar() {
		String texto = txtNovoComentario.getText().toString();
		// Blank or whitespace-only text is refused locally with a toast. The trim is used only for
		// this check, and the text is sent as typed.
		if (texto.trim().length() <= 0) {
			Toast.makeText(getActivity(), "Digite seu comentário!", Toast.LENGTH_SHORT).show();
			return;
		}
		PostRequest postRequest = new PostRequest(getString(R.string.host_api) + "apps/portal2/json/stream/comentar");
		postRequest.addParam("postId", postId);
		postRequest.addParam("texto", texto);
		// The anonymous handler sends the reply to onComentarResult, which reads the dialog's
		// field and WebView.
		PostAsyncTask postAsyncTask = new PostAsyncTask(new JsonResultHandler() {
			@Override
			public void onJsonResult(JsonResult jsonResult) {
				onComentarResult(jsonResult);
			}
		}, getActivity());
		postAsyncTask.execute(postRequest);
	}

	private void onComentarResult(JsonResult jsonResult) {
		boolean sucesso = false;
		if (jsonResult.hasSuccess() && jsonResult.hasJsonObject()) {
			try {
				JSONObject json = jsonResult.getJsonObject();
				// getString throws when mensagem is missing, so such a reply skips the reset,
				// leaves sucesso false and ends with the failure toast.
				String mensagem = json.getString("mensagem");
				Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
				// The field empties only once the portal took the comment, so a failed send keeps
				// the typed text.
				txtNovoComentario.setText("");
				carregarComentarios();
				sucesso = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This covers a failed request, a reply that is not a JSON object, and any exception
		// inside the try.
		if (!sucesso) {
			Toast.makeText(getActivity(), "Não foi possível enviar o seu comentário, tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
		}
	}
}
