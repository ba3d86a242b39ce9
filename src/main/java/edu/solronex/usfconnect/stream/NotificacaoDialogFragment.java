/*
 * The constructor that takes a StreamListFragment links the dialog back to the stream; the empty
 * one lets the system recreate the dialog. The page loads in a WebView with JavaScript and DOM
 * storage on, and the OK button has no listener, so it only closes. Any dismissal, by OK or
 * otherwise, calls reloadStream when the link exists.
 */
package edu.solronex.usfconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.html.CustomWebViewClient;

/**
 * Shows the profile's notifications page; closing it reloads the stream, so the badge count is
 * fresh.
 */
public class NotificacaoDialogFragment extends DialogFragment {

	private StreamListFragment streamListFragment;

	/**
	 * The fragment passed here is the one reloaded when the dialog is dismissed.
	 */
	public NotificacaoDialogFragment(StreamListFragment streamListFragment) {
		super();
		this.streamListFragment = streamListFragment;
	}

	public NotificacaoDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Notificações");
		builder.setPositiveButton(R.string.ok, null);

		View view = getActivity().getLayoutInflater().inflate(R.layout.notificacoes, null);
		WebView webview = (WebView) view.findViewById(R.id.notificacoes_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new CustomWebViewClient(getActivity()));
		webview.loadUrl(getString(R.string.host_api) + "connect/notificacoes.html");

		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Null when the dialog was rebuilt by the system with the no-argument constructor.
		if (streamListFragment != null) {
			streamListFragment.reloadStream();
		}
	}
}
