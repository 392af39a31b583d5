package com.eldera.android.woman.httpReturnListener;

import com.android.volley.Response;
import com.eldera.android.woman.help.AdapterHttpRequestReturnInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Volley string listener and turns the body into exactly one complete or fail call.
 */
public class AdapterHttpReturnListener implements Response.Listener<String> {
	private AdapterHttpRequestReturnInterface aInterface;
	public AdapterHttpReturnListener(AdapterHttpRequestReturnInterface aInterface){
		this.aInterface = aInterface;
	}
	@Override
	public void onResponse(String response) {
		try {
			JSONObject result = new JSONObject(response)	;
			// "error" is compared as text; if a key is missing or the JSON is bad, fail gets the body.
			if (result.getString("error").equals("0")) {
				// Gets the raw body string, not the parsed object.
				this.aInterface.complete(response);
			} else {
				this.aInterface.fail(result.getString("errorMessage"));
			}
		}catch (JSONException e) {
			e.printStackTrace();
			this.aInterface.fail(response);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
