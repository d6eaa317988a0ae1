/*
 * Holds a specialty's id and title read from JSON, where id is required and titulo falls back to
 * an empty string.
 */
package com.belrenia.mundojuridico.model;

import org.json.JSONObject;

public class EspecialidadesObject {

    public int id;
    public String title;

    public EspecialidadesObject(JSONObject object) throws org.json.JSONException {

        this.id = (int) object.getLong("id");
        this.title = object.optString("titulo");



    }

}
