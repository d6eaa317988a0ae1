/*
 * Holds a state parsed from JSON, with id, slug, abbreviation and name; all four keys are
 * required.
 */
package com.belrenia.mundojuridico.model;

import android.content.Context;

import org.json.JSONObject;

public class Estado {

    public long id;
    public String slug;
    public String nome;
    public String sigla;

    public Estado(JSONObject object, Context ctx) throws org.json.JSONException {


        this.id = object.getLong("id");
        this.slug = object.getString("slug");
        this.sigla = object.getString("sigla");
        this.nome = object.getString("nome");

    }

    /**
     * The no-argument constructor leaves id at 0 and the strings null.
     */
    public Estado(){}

}
