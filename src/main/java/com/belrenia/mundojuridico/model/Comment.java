/*
 * Builds a rated comment from JSON in one of two layouts, each keeping a dd/MM/yyyy display date
 * and a Date from a seconds timestamp. The two-argument constructor reads the comment fields and,
 * when isUserObject is true, a nested ponto. The one-argument constructor reads author data from
 * user.perfil and records whether the comment targets a ponto or an advogado. The Date gives the
 * ascending natural ordering.
 */
package com.belrenia.mundojuridico.model;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Comment implements Comparable<Comment> {

    public int rating;
    public String comment;
    public int id;
    public String date;
    public String facebook;
    public String name;
    public String foto;
    public Ponto ponto;
    public String ponto_url;
    public AdvogadoObject advogado;
    public String advogado_url;
    public String tipoComentario;
    public String commentUrl;

    public Date dateStamp;


    /**
     * Here date_modification_timestamp is required, and getLong throws JSONException if it is
     * missing.
     */
    public Comment(JSONObject object, boolean isUserObject) throws org.json.JSONException {
        this.rating = object.getInt("pontuacao");
        this.comment = object.getString("comentario");
        if(isUserObject) ponto = new Ponto(object.getJSONObject("ponto"));
        this.id = object.getInt("id");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(object.getLong("date_modification_timestamp") * 1000L);
        date = DateFormat.format("dd/MM/yyyy", calendar).toString();

        dateStamp = calendar.getTime();
    }

    public Comment(JSONObject object) throws org.json.JSONException {

        JSONObject perfil = object.getJSONObject("user").getJSONObject("perfil");
        this.facebook = perfil.getString("facebook_id");
        this.name = perfil.getString("nome");
        this.rating = object.getInt("pontuacao");
        this.comment = object.getString("comentario");
        if (perfil.has("foto")) {
            this.foto = perfil.getString("foto");
        }
        this.id = object.getInt("id");
        // Without the timestamp key, both date and dateStamp stay null.
        if(object.has("date_modification_timestamp")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(object.getLong("date_modification_timestamp") * 1000L);
            date = DateFormat.format("dd/MM/yyyy", calendar).toString();
            dateStamp = calendar.getTime();
        }

        // When both keys exist, ponto wins; when neither exists, tipoComentario and both target
        // objects stay null.
        if(object.has("ponto") ) {
            this.tipoComentario = "ponto";
            this.ponto_url = object.optString("ponto");
            this.ponto = new Ponto(object.getJSONObject("ponto"));
        } else if(object.has("advogado") ) {
            this.tipoComentario = "advogado";
            this.advogado_url = object.optString("advogado");
            // The advogado is built with the summary AdvogadoObject constructor, so only id, name,
            // photo, rating and description are filled.
            this.advogado = new AdvogadoObject(object.getJSONObject("advogado"));
        }

        // commentUrl is an empty string when url is absent.
        this.commentUrl = object.optString("url");

    }

    public Date getDateStamp() {
        return dateStamp;
    }

    /**
     * The order is ascending by dateStamp, and a comment without one throws NullPointerException
     * here.
     */
    @Override
    public int compareTo(Comment comment) {
        return getDateStamp().compareTo(comment.getDateStamp());
    }
}
