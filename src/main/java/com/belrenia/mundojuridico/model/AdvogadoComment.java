/*
 * Builds a comment with its rating from a JSON object, keeping the author's name, Facebook id and
 * optional photo. Its date comes either from a Unix timestamp in seconds or from an ISO-style UTC
 * string. Each form yields both a display string (dd/MM/yyyy) and a Date, and that Date drives the
 * natural ordering. Two constructors cover two layouts: one reads author fields from a nested
 * user.perfil object, the other reads them directly from the given object.
 */
package com.belrenia.mundojuridico.model;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class AdvogadoComment implements Comparable<AdvogadoComment>, Serializable {

    public int rating;
    public String comment;
    public int id;
    public String date;
    public String facebook;
    public String name;
    public String foto;
    public Date dateStamp;

    /**
     * The author fields come from object.user.perfil, and the comment fields come from the
     * top-level object; a missing user or perfil throws JSONException.
     */
    public AdvogadoComment(JSONObject object) throws org.json.JSONException {

        JSONObject perfil = object.getJSONObject("user").getJSONObject("perfil");
        this.facebook = perfil.getString("facebook_id");
        this.name = perfil.getString("nome");
        this.rating = object.getInt("pontuacao");
        this.comment = object.getString("comentario");
        // foto is optional and stays null when perfil has no such key.
        if (perfil.has("foto")) {
            this.foto = perfil.getString("foto");
        }
        this.id = object.getInt("id");

        if(object.has("date_modification_timestamp")) {
            Calendar calendar = Calendar.getInstance();
            // The timestamp is in seconds and is scaled to milliseconds; for example, 1000 becomes
            // 1,000,000 ms. The display string then uses the device's default time zone.
            calendar.setTimeInMillis(object.getLong("date_modification_timestamp") * 1000L);
            date = DateFormat.format("dd/MM/yyyy", calendar).toString();
            dateStamp = calendar.getTime();
        }

        // This runs after the timestamp branch, so when both keys exist the string value overrides
        // date and dateStamp. On a parse failure the timestamp values are kept. 'Z' is matched as
        // a literal, and the time is read as UTC.
        if(object.has("date_modification")){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                dateStamp = sdf.parse(object.getString("date_modification"));
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf2.format(dateStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This variant reads facebook_id, nome and the rating and comment keys directly from the given
     * object, with no nested user.perfil.
     */
    public AdvogadoComment(JSONObject object, boolean isUserObject) throws org.json.JSONException {

        this.facebook = object.getString("facebook_id");
        this.name = object.getString("nome");
        this.rating = object.getInt("pontuacao");
        this.comment = object.getString("comentario");
        if (object.has("foto")) {
            this.foto = object.getString("foto");
        }
        this.id = object.getInt("id");

        // The date handling matches the other constructor: the timestamp is read first, and a
        // parsed date_modification string replaces it.
        if(object.has("date_modification_timestamp")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(object.getLong("date_modification_timestamp") * 1000L);
            date = DateFormat.format("dd/MM/yyyy", calendar).toString();
            dateStamp = calendar.getTime();
        }

        if(object.has("date_modification")){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                dateStamp = sdf.parse(object.getString("date_modification"));
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf2.format(dateStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    public Date getDateStamp() {
        return dateStamp;
    }

    /**
     * The natural order is ascending by dateStamp. dateStamp stays null when neither date key is
     * present, and the comparison then throws NullPointerException.
     */
    @Override
    public int compareTo(AdvogadoComment comment) {
        return getDateStamp().compareTo(comment.getDateStamp());
    }
}
