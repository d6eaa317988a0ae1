package com.belrenia.mundojuridico.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One complaint question from "questao/": its id and its text.
 */
public class Questions {

    public int id;
    public String name;

    public Questions(JSONObject object) throws JSONException {

        id = object.getInt("id");

        name = object.getString("titulo");

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
