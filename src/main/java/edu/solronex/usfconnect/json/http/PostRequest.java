/*
 * Parameters sit in a HashMap. Adding a key twice keeps the last value, and iteration order does
 * not follow the order of addParam calls.
 */
package edu.solronex.usfconnect.json.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the URL and the form fields of one POST.
 */
public class PostRequest {

    private String url;

    private Map<String, Object> params;

    public PostRequest(String url) {
        this.url = url;
        this.params = new HashMap<String, Object>();
    }
    public void addParam(String key, Object value) {
        this.params.put(key, value);
    }
    public Map<String, Object> getParams() {
        return params;
    }
    public String getUrl() {
        return url;
    }
}
