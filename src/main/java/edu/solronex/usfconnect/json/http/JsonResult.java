package edu.solronex.usfconnect.json.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Outcome of an HTTP task: a body that parses as a JSON object or array is a success; an
 * exception, an empty or unreadable body is an error.
 */
public class JsonResult {

	/**
	 * The string constructor sets exactly one of jsonObject, jsonArray or error.
	 */
	private JSONObject jsonObject;

	private JSONArray jsonArray;

	private Exception error;

	public JsonResult(String body) {
		// A body holding only whitespace, such as "  \n", counts as empty.
		if (body == null || body.trim().length() == 0) {
			error = new JSONException("Resposta vazia");
			return;
		}
		try {
			// Only the first value is read, so "{}x" still succeeds. A bare value such as "42" or
			// "true" is an error.
			Object value = new JSONTokener(body).nextValue();
			if (value instanceof JSONObject) {
				jsonObject = (JSONObject) value;
			} else if (value instanceof JSONArray) {
				jsonArray = (JSONArray) value;
			} else {
				error = new JSONException("Resposta não é um objeto nem uma lista JSON");
			}
		} catch (JSONException e) {
			error = e;
		}
	}

	public JsonResult(Exception error) {
		this.error = error;
	}

	public boolean hasSuccess() {
		return error == null;
	}

	public boolean hasError() {
		return error != null;
	}

	public boolean hasJsonObject() {
		return jsonObject != null;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public boolean hasJsonArray() {
		return jsonArray != null;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}
}
