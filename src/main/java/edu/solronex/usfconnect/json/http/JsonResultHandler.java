/*
 * Callback that receives the JsonResult of a GET or POST task.
 */
package edu.solronex.usfconnect.json.http;

public interface JsonResultHandler {

	void onJsonResult(JsonResult result);
}
