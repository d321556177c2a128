/*
 * Volley request that decodes the response body with the charset named in the response headers,
 * parses it into a JSONObject and hands it to the listener given at construction.
 */
package com.google.android.alliance.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllianceRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> listener;
	private Map<String, String> param;

	public AllianceRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/**
	 * Shorthand constructor that always issues a GET.
	 */
	public AllianceRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return param;
	}

	/**
	 * Bad encoding or malformed JSON becomes a ParseError, so Volley calls the error listener
	 * instead of the success listener. On success, the response's cache headers set the cache
	 * entry.
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(
					new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	/**
	 * Volley calls this after a successful parse, passing the JSONObject built in
	 * parseNetworkResponse.
	 */
	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
