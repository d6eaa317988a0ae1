/*
 * Holds an event for a list that mixes month headers with event rows, and viewType tells the two
 * apart. The JSON constructor reads title, description, photo, coordinates, check-in count and a
 * two-line address. It also reads up to three dates: publication from a seconds timestamp, plus
 * start and end from offset-bearing ISO strings parsed with Joda-Time. The start date also becomes
 * dateStamp, which drives the ascending sort. The string constructor makes a header row, and
 * getMoth turns a zero-based month index into a localized month name for such headers.
 */
package com.belrenia.mundojuridico.model;

import android.content.Context;

import com.belrenia.mundojuridico.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class Evento implements Comparable<Evento>, Cloneable{

    public long id;
    public String title;
    public String content;
    public String address;
    public String thumb;
    public Calendar datePublished;
    public Calendar dateStart;
    public Calendar dateEnd;
    public String latitude;
    public String longitude;
    public Integer euVouCount;

    public int viewType;

    public Date dateStamp;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;

    /**
     * Required keys are id, titulo, descricao, latitude and longitude, and a missing one throws
     * JSONException.
     */
    public Evento(JSONObject object, Context ctx)throws org.json.JSONException, ParseException {

        this.id = object.getLong("id");
        this.title = object.getString("titulo");
        this.content = object.getString("descricao");
        this.thumb = object.optString("foto_url_url", null);
        this.latitude = object.getString("latitude");
        this.longitude = object.getString("longitude");

        String cid = object.optString("cidade_nome", "");
        String est = object.optString("estado_nome", "");

        // A city or state value equal to "null", in any letter case, is shown as blank instead.
        if(cid.equalsIgnoreCase("null"))
            cid = "";

        if(est.equalsIgnoreCase("null"))
            est = "";

        // With rua "R", bairro "B", city "C" and state "E", the address becomes "R," then a line
        // break, then "B - C/E".
        this.address = String.format("%s," + System.getProperty("line.separator") + "%s - %s/%s", object.optString("rua", ""), object.optString("bairro", ""), cid, est);
        this.euVouCount = object.optInt("checkin_count", 0);

        // The key is skipped when absent or JSON null, and seconds are scaled to milliseconds.
        if(object.has("data_de_publicacao_timestamp") && !object.isNull("data_de_publicacao_timestamp")){
            this.datePublished = Calendar.getInstance();
            this.datePublished.setTimeInMillis(object.getLong("data_de_publicacao_timestamp") * 1000L);
        }

        if(object.has("data_inicio") && !object.isNull("data_inicio")) {
            this.dateStart = Calendar.getInstance();
            String dateString = object.getString("data_inicio");
            // The pattern needs a numeric zone offset after the seconds; a string that does not
            // match makes parseDateTime throw IllegalArgumentException.
            String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
            DateTime dateTime = dtf.parseDateTime(dateString);
            this.dateStart.setTime(dateTime.toDate());
            // dateStamp comes only from data_inicio, so events without a start date keep it null.
            dateStamp = dateStart.getTime();
        }

        if(object.has("data_fim") && !object.isNull("data_fim")){
            this.dateEnd = Calendar.getInstance();
            String dateString = object.getString("data_fim");
            String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
            DateTime dateTime = dtf.parseDateTime(dateString);
            // dateEnd is parsed like dateStart but does not affect ordering.
            this.dateEnd.setTime(dateTime.toDate());
        }

        this.viewType = TYPE_ROW;
    }

    /**
     * A header row carries its label in title and has no id, dates or dateStamp.
     */
    public Evento(String dateStart) {
        this.title = dateStart;
        this.viewType = TYPE_HEADER;
    }

    /**
     * The index follows Calendar.MONTH numbering, so 2 gives the march string; any value outside 0
     * to 11 falls back to january.
     */
    public static String getMoth(int moth, Context ctx){
        switch (moth){
            case 0:
                return ctx.getString(R.string.january);
            case 1:
                return ctx.getString(R.string.february);
            case 2:
                return ctx.getString(R.string.march);
            case 3:
                return ctx.getString(R.string.april);
            case 4:
                return ctx.getString(R.string.may);
            case 5:
                return ctx.getString(R.string.june);
            case 6:
                return ctx.getString(R.string.july);
            case 7:
                return ctx.getString(R.string.august);
            case 8:
                return ctx.getString(R.string.september);
            case 9:
                return ctx.getString(R.string.october);
            case 10:
                return ctx.getString(R.string.november);
            case 11:
                return ctx.getString(R.string.december);
        }
        return ctx.getString(R.string.january);
    }

    public Date getDateStamp() {
        return dateStamp;
    }

    /**
     * The order is ascending by start date; comparing an item with a null dateStamp, such as a
     * header, throws NullPointerException.
     */
    @Override
    public int compareTo(Evento evento) {
        return getDateStamp().compareTo(evento.getDateStamp());
    }

    /**
     * The clone is shallow, so the copy shares the same Calendar objects, and changing a date on
     * one changes it on the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
