package com.belrenia.mundojuridico.util.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belrenia.mundojuridico.util.Constants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JsonObjectRequest that signs in with the session token: "Authorization: Token <Constants.TOKEN>",
 * read when the request is sent. With no token the header is left out.
 * An empty reply body (a DELETE answers 204) still ends in a ParseError with no networkResponse, as
 * in JsonObjectRequest; ProfileFragment counts that as a successful removal.
 */
public class TokenJsonObjectRequest extends JsonObjectRequest {

  public TokenJsonObjectRequest(int method, String url, JSONObject jsonRequest,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, jsonRequest, listener, errorListener);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
    if (Constants.TOKEN != null) {
      headers.put("Authorization", "Token " + Constants.TOKEN);
    }
    return headers;
  }

}
