/*
 * Holds a tip or article parsed from JSON, with image URL, status, title, content, publication
 * date and category id. Each of the seven keys is required, and a missing one throws
 * JSONException. The publication date is kept as the raw string, not parsed.
 */
package com.belrenia.mundojuridico.model;

import android.content.Context;

import java.text.ParseException;

import org.json.JSONObject;

public class Dicas implements Cloneable {

    public long id;
    public String img_url;
    public String status;
    public String titulo;
    public String conteudo;
    public String data_publicacao;
    public int categoria;

    public Dicas(JSONObject object, Context ctx) throws org.json.JSONException, ParseException {

        this.id = object.getLong("id");
        this.img_url = object.getString("imagem_url_url");
        this.status = object.getString("status_publicado");
        this.titulo = object.getString("titulo");
        this.conteudo = object.getString("conteudo");
        this.data_publicacao = object.getString("data_de_publicacao");
        this.categoria = object.getInt("categoria");


    }

    /**
     * The copy is shallow, and since all fields are primitives or immutable Strings, it acts as
     * independent.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
