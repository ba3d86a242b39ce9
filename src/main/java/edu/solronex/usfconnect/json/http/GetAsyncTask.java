/*
 * Fetches a URL with a GET request through the shared HTTP client and returns the response body as
 * text.
 */
package edu.solronex.usfconnect.json.http;

import android.content.Context;

import edu.solronex.usfconnect.util.Utils;
import edu.solronex.usfconnect.xml.AppFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class GetAsyncTask extends HttpAsyncTask<String>{

	public GetAsyncTask( JsonResultHandler resultHandler, Context context){
		super(resultHandler, context);
	}

	@Override
	protected String load(String... url) throws Exception {
		// Only the first argument is used, and calling with none throws
		// ArrayIndexOutOfBoundsException.
		String requestUrl = url[0];
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(requestUrl);
		get.setHeader("User-Agent",Utils.getHttpUserAgent(context));
		HttpResponse httpResponse = AppFactory.getHttpClient(context).execute(get);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Any status other than 200 returns an empty string, not null, without reading the body.
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = httpResponse.getEntity();
			builder.append(EntityUtils.toString(entity));
			// Cookies are synced only after a successful read, before the entity is consumed.
			syncCookies();
			entity.consumeContent();
		}
		return builder.toString();
	}
}
