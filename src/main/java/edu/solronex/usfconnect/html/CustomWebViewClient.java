package edu.solronex.usfconnect.html;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import edu.solronex.usfconnect.util.Utils;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CustomWebViewClient extends WebViewClient {

	private Context context;


	public CustomWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {

		if (url.contains("/openApp")){
			try {
				URL uri = new URL(url);
				String params = uri.getQuery();
				Map<String, String> parametros = new HashMap<String, String>();

				// Example: "?android=com.exemplo.app&modo" gives {android=com.exemplo.app,
				// modo=""}; for "a=b=c" only "b" is kept as the value.
				for (String parte:params.split("&")){
					String[] partes = parte.split("=");
					String chave = URLDecoder.decode(partes[0], "UTF-8");
					String valor = "";
					if (partes.length > 1){
						valor = URLDecoder.decode(partes[1], "UTF-8");
					}
					parametros.put(chave, valor);
				}

				String app = parametros.get("android");
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(app);

				if (launchIntent != null) {
					context.startActivity(launchIntent);
				} else {

					// Tries the Play Store app first and falls back to its web page when no app
					// handles market: links.
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
					} catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
					}

				}

				return true;

			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Caso seja um link de envio de e-mail, encaminha o e-mail com o aplicativo nativo
		if (url.startsWith("mailto:")){
			try {
				context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			} catch (ActivityNotFoundException e){
				Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
			}
			return true;
		}

		if (url.startsWith("file://")){

			// Caso seja um arquivo local, deixa o sistema subir a requisição
			return false;
		}

		// Caso seja a url da instituição, deixa a própria WebView carregar a página
		if (Utils.verificaURLInstituicao(url)){
			return false;
		}

		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e){
			e.printStackTrace();
			Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
		}

		return true;
	}

}
