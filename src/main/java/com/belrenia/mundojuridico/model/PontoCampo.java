/*
 * Holds one custom field of a point parsed from JSON. Every key is required, so a missing or
 * non-integer value throws JSONException.
 */
package com.belrenia.mundojuridico.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PontoCampo implements Serializable {

    public int id;
    public String descricao;
    public String titulo;
    /**
     * These are boxed Integers, but the constructor always sets them from getInt, so they are
     * never null after parsing.
     */
    public Integer ponto;
    public Integer order;

    public PontoCampo(JSONObject mObj) throws JSONException {

        id = mObj.getInt("id");
        descricao = mObj.getString("descricao");
        titulo = mObj.getString("titulo");
        ponto = mObj.getInt("ponto");
        order = mObj.getInt("order");
    }

}
