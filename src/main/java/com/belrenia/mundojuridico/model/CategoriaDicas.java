/*
 * Holds a tips category parsed from JSON, with id, publication status and name. All three keys are
 * required, and a missing one throws JSONException.
 */
package com.belrenia.mundojuridico.model;

import android.content.Context;

import java.text.ParseException;

import org.json.JSONObject;

public class CategoriaDicas implements Cloneable {

    public long id;
    public String status;
    public String nome;

    public CategoriaDicas(JSONObject object, Context ctx) throws org.json.JSONException, ParseException {

        this.id = object.getLong("id");
        this.status = object.getString("status_publicado");
        this.nome = object.getString("nome");

    }

    /**
     * Object.clone makes a shallow copy; since the fields are a long and immutable Strings, the
     * copy acts as independent.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
