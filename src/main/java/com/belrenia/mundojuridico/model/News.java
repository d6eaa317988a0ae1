/*
 * Builds one news item from a JSON object by copying its id, title, optional content, optional
 * image URL and source. It also turns the publication timestamp, given in seconds, into a "day de
 * month de year" string. The month name is looked up through getMoth, so a Context is needed to
 * build the item.
 */
package com.belrenia.mundojuridico.model;

import android.content.Context;

import com.belrenia.mundojuridico.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class News {

    public long id;
    public String title;
    public String content;
    public String thumb;
    public String date;
    public String font;
    public String author;

    public News(JSONObject mObj, Context context) throws JSONException {
        id = mObj.getLong("id");
        title = mObj.getString("titulo");
        // optString with a null fallback leaves content null when the "conteudo" key is absent,
        // whereas the getString calls throw JSONException on a missing key.
        content = mObj.optString("conteudo", null);

        thumb = mObj.optString("imagem_url", null);

        font = mObj.getString("fonte");

        Calendar cal = Calendar.getInstance();
        // The server timestamp is in seconds, so it is scaled to milliseconds: 1700 becomes
        // 1700000 ms. The Calendar uses the device's default time zone.
        cal.setTimeInMillis(mObj.getLong("data_de_publicacao_timestamp") * 1000);
        // Calendar.MONTH is zero-based, so a day of 5 with month index 2 yields "5 de " + the
        // march string + " de " + the year.
        date = String.format("%s de %s de %s", cal.get(Calendar.DAY_OF_MONTH), getMoth(cal.get(Calendar.MONTH), context), cal.get(Calendar.YEAR));

    }

    /**
     * Maps a zero-based Calendar month index to its localized name; any index outside 0..11 keeps
     * the January fallback set just below.
     */
    public static String getMoth(int moth, Context context) {
        String mothString = context.getString(R.string.january);
        switch (moth) {
            case 0:
                mothString = context.getString(R.string.january);
                break;
            case 1:
                mothString = context.getString(R.string.february);
                break;
            case 2:
                mothString = context.getString(R.string.march);
                break;
            case 3:
                mothString = context.getString(R.string.april);
                break;
            case 4:
                mothString = context.getString(R.string.may);
                break;
            case 5:
                mothString = context.getString(R.string.june);
                break;
            case 6:
                mothString = context.getString(R.string.july);
                break;
            case 7:
                mothString = context.getString(R.string.august);
                break;
            case 8:
                mothString = context.getString(R.string.september);
                break;
            case 9:
                mothString = context.getString(R.string.october);
                break;
            case 10:
                mothString = context.getString(R.string.november);
                break;
            case 11:
                mothString = context.getString(R.string.december);
                break;
        }

        return mothString;
    }
}
