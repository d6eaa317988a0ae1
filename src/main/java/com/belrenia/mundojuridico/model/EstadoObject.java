/*
 * Holds a state read from JSON, where id is required and name, abbreviation and slug fall back to
 * empty strings.
 */
package com.belrenia.mundojuridico.model;

import org.json.JSONObject;

public class EstadoObject {

    public int id;
    public String initials;
    public String name;
    public String slug;


    public EstadoObject(JSONObject object) throws org.json.JSONException {

        this.id = (int) object.getLong("id");
        this.name = object.optString("nome");
        this.initials = object.optString("sigla", "");
        this.slug = object.optString("slug", "");

    }

}
