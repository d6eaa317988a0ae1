/*
 * Holds a lawyer's profile parsed from JSON for listing and detail use. The two-argument
 * constructor reads the full record, including contact data, specialties, opening hours, address
 * lines and coordinates, and starts an empty comment list. The one-argument constructor reads only
 * id, name, photo, rating and description, leaving the other fields at Java defaults and comments
 * null. Both constructors start with expanded false and linesCount -1.
 */
package com.belrenia.mundojuridico.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvogadoObject implements Serializable {

    public long id;
    public String name;
    public String imageThumb;
    public String email;
    public String specialties;
    public String phone;
    public String webSite;
    public String description;
    public int rating;
    public String atendimento_inicio;
    public String atendimento_termino;
    public String address;
    public String address2;
    public double latitude;
    public double longitude;
    public int category;
    public String distance;

    public boolean expanded;
    public long linesCount;

    public String tipo = "";

    public List<Comment> comments = null;

    public String image;
    public String image_sha1;

    /**
     * Required keys are id, telefone, latitude and longitude; the others fall back to defaults or
     * stay null. The isDetails flag does not change what is read.
     */
    public AdvogadoObject(JSONObject object, boolean isDetails) throws org.json.JSONException {

        this.id = (int) object.getLong("id");
        this.name = object.optString("nome");
        this.imageThumb = object.optString("foto", null);
        this.email = object.optString("email", "");

        this.specialties = "";

        // A key that is present but JSON null is skipped, so specialties stays an empty string.
        if(object.has("especialidades") && !object.isNull("especialidades")){
            JSONArray especialidadesArray = object.getJSONArray("especialidades");
            int len = especialidadesArray.length();
            for(int j=0; j<len; j++){

                JSONObject esp = especialidadesArray.getJSONObject(j);
                this.specialties += esp.getString("titulo");

                // Titles are joined with ", " and the last one ends with a period; for example,
                // titles A and B give "A, B.", and a single title C gives "C.".
                if(j != len-1)
                    this.specialties += ", ";
                else
                    this.specialties += ".";

            }
        }

        this.phone = object.getString("telefone");

        if(object.has("website")){
            // webSite stays null when the key is absent.
            this.webSite = object.getString("website");
        }
        this.description = object.optString("descricao", "");
        this.rating = object.optInt("avaliacao", 0);

        if(object.has("atendimento_inicio") && !object.isNull("atendimento_inicio")){
            // Only the first five characters are kept, so "09:30:00" becomes "09:30"; a shorter
            // value is kept whole.
            this.atendimento_inicio = object.getString("atendimento_inicio").substring(0, Math.min(5, object.getString("atendimento_inicio").length()));
        }
        if(object.has("atendimento_termino") && !object.isNull("atendimento_termino")){
            this.atendimento_termino = object.getString("atendimento_termino").substring(0, Math.min(5, object.getString("atendimento_termino").length()));
        }

        // Missing parts become empty strings, so an object with only rua "X" gives "X, ".
        this.address = String.format("%s, %s", object.optString("rua", ""), object.optString("bairro", ""));

        // The second line reads cep, cidade - estado, for example "Z, C - E".
        this.address2 = String.format("%s, %s - %s", object.optString("cep", ""), object.optString("cidade", ""), object.optString("estado", ""));

        // Coordinates arrive as strings, and a non-numeric value throws NumberFormatException.
        this.latitude = Double.parseDouble(object.getString("latitude"));
        this.longitude = Double.parseDouble(object.getString("longitude"));

        this.expanded = false;
        this.linesCount = -1;

        this.comments = new ArrayList<Comment>();

    }

    /**
     * This summary form is what Comment uses for a nested advogado object; phone, address,
     * coordinates and comments are left unset.
     */
    public AdvogadoObject(JSONObject object) throws org.json.JSONException {

        this.id = (int) object.getLong("id");
        this.name = object.optString("nome");
        this.imageThumb = object.optString("foto", null);
        this.rating = object.optInt("avaliacao", 0);
        this.description = object.optString("descricao", "");

        this.expanded = false;
        this.linesCount = -1;

    }



}
