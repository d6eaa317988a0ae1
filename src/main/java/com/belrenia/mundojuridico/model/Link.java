package com.belrenia.mundojuridico.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One useful link from "links/": its title and its address.
 */
public class Link {

    public String title;
    public String url;

    public Link(JSONObject object) throws JSONException {

        title = object.getString("titulo");
        url = object.getString("url");

    }

}
