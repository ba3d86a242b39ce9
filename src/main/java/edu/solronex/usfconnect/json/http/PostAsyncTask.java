/*
 * Sends a form-encoded POST built from a PostRequest's URL and parameter map and returns the
 * response body as text, or null when the response has no entity. Unlike the GET task, the status
 * code is not checked, so an error page's body is returned as well.
 */
package edu.solronex.usfconnect.json.http;

import android.content.Context;

import edu.solronex.usfconnect.util.Utils;
import edu.solronex.usfconnect.xml.AppFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostAsyncTask extends HttpAsyncTask<PostRequest> {

    public PostAsyncTask(JsonResultHandler resultHandler, Context context) {
        super(resultHandler, context);
    }

    @Override
    protected String load( PostRequest... postRequests) throws Exception {
        // Only the first request is used; extra arguments are ignored.
        String url = postRequests[0].getUrl();
        HttpPost post = new HttpPost(url);
        post.setHeader("User-Agent", Utils.getHttpUserAgent(context));
        // The 2 is only an initial capacity; the list grows with the number of parameters.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        Set<String> keys = postRequests[0].getParams().keySet();
        for (String key : keys) {
            Object value = postRequests[0].getParams().get(key);
            // Null values are left out entirely; others are sent via toString, so an Integer 5
            // goes out as "5".
            if (value != null) {
                nameValuePairs.add(new BasicNameValuePair(key, value.toString()));
            }
        }
        HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
        post.setEntity(entity);
        HttpResponse response = AppFactory.getHttpClient(context).execute(post);
        HttpEntity entityResult = response.getEntity();
        if (entityResult != null) {
            String result = EntityUtils.toString(entityResult);
            // Cookies are synced after the body is read and before the entity is consumed.
            syncCookies();
            entityResult.consumeContent();
            return result;
        }
        return null;
    }

}
