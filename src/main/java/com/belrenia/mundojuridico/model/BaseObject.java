/*
 * Holds a titled list item parsed from JSON, or a header or row label built directly from a
 * string. The JSON constructors differ in which key supplies the name, which key supplies the
 * thumbnail, and whether id is required. Three of them prefix the name with a non-empty numero.
 */
package com.belrenia.mundojuridico.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject {

    public int id;
    public String name;
    public String number;
    public Boolean statusSearch = false; //STATUS ATIVO OU NAO
    public String thumb;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;

    /**
     * The type field is set only by the string constructor and the three-argument JSON
     * constructor; the others leave it at 0, which equals TYPE_HEADER.
     */
    public int type;

    public BaseObject(String name, int type){
        this.type = type;
        this.name = name;
    }

    /**
     * A non-empty numero is prefixed to the name; numero "12" with titulo "X" gives "12 - X".
     */
    public BaseObject(JSONObject object) throws JSONException {

        id = (int) object.getLong("id");
        name = object.getString("titulo");
        number = object.optString("numero","");
        thumb = object.optString("icone_url", null);
        if(!TextUtils.isEmpty(number))
            name = number + " - " + name;

    }

    /**
     * The name comes from the caller-chosen key, and the thumbnail is read from the key
     * icone_url_url.
     */
    public BaseObject(JSONObject object, String field) throws JSONException {

        id = (int) object.getLong("id");
        name = object.getString(field);

        number = object.optString("numero","");
        thumb = object.optString("icone_url_url", null);
        if(!TextUtils.isEmpty(number))
            name = number + " - " + name;


    }

    /**
     * Here id defaults to 0 when absent, while the name key stays required.
     */
    public BaseObject(JSONObject object, String field, int type) throws JSONException {

        id = (int) object.optLong("id", 0);
        this.type = type;
        this.name = object.getString(field);

        number = object.optString("numero","");
        thumb = object.optString("icone_url", null);
        if(!TextUtils.isEmpty(number))
            name = number + " - " + name;


    }

    /**
     * The thumbnail key is also caller-chosen, and no numero prefix is applied.
     */
    public BaseObject(JSONObject object, String field, String field2) throws JSONException {

        id = (int) object.optLong("id", 0);
        this.name = object.getString(field);
        thumb = object.optString(field2, null);


    }

}
