/*
 * Holds a city parsed from JSON, with id, numeric state id, slug and name; all four keys are
 * required.
 */
package com.belrenia.mundojuridico.model;

import android.content.Context;

import org.json.JSONObject;

public class Cidade {

    public long id;
    public long estado;
    public String slug;
    public String nome;

    public Cidade(JSONObject object, Context ctx) throws org.json.JSONException {


        this.id = object.getLong("id");
        this.estado = object.getLong("estado");
        this.slug = object.getString("slug");
        this.nome = object.getString("nome");

    }

    /**
     * The no-argument constructor leaves id and estado at 0 and the strings null.
     */
    public Cidade(){}

}
