/*
 * Turns one map point's JSON into a flat object holding coordinates, contacts, images, opening
 * hours, category data, display distance, custom fields and sub-items. Keys read with get* are
 * required and throw JSONException when missing, while keys read with opt* or guarded by
 * has/isNull fall back to defaults. Bitmap and Marker fields start null and are filled in by other
 * code after parsing. Equality and hashing depend only on id.
 */
package com.belrenia.mundojuridico.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ponto {

    public Bitmap categoriaIcone_Bmp = null;
    public Bitmap imgPreview = null;

    public long id;
    public double latitude;
    public double longitude;
    public String name;
    public String image;
    public String imageThumb;
    public Bitmap imageThumbBmp = null;
    public String phone;
    public String email;
    public String address;
    public String address2;
    public boolean hasSponsor = false;
    public int rating;
    /**
     * Custom fields are filled in JSON order by the constructor.
     */
    public List<PontoCampo> campos = new ArrayList<PontoCampo>();
    public String atendimento_inicio;
    public String atendimento_termino;
    public String subPoint;
    public String distance;
    public Marker marker = null;
    public String webSite;
    public List<Bitmap> listBitmapsPontosEspecias = null;
    public List<String> listImgUrlsPontosEspecias = null;
    public String urlImgPreview = "";
    public String urlImgThumbPreview = "";
    public Bitmap imagePreviewBmp = null;

    public Bitmap getCategoriaIcone_Bmp() {
        return categoriaIcone_Bmp;
    }

    public void setCategoriaIcone_Bmp(Bitmap categoriaIcone_Bmp) {
        this.categoriaIcone_Bmp = categoriaIcone_Bmp;
    }

    public Bitmap getImageThumbBmp() {
        return imageThumbBmp;
    }

    public void setImageThumbBmp(Bitmap imageThumbBmp) {
        this.imageThumbBmp = imageThumbBmp;
    }

    public String tipo = "";

    public int category;
    public String categoriaIcone_url;
    public String categoriaIcone_sha1;
    public String tituloCategoria;
    public String image_sha1;

    public ArrayList<SubPonto> subPoints;

    public String ouvidoriaSite;
    public String ouvidoriaPhone;
    public String ouvidoriaEmail;
    public String corregedoriaSite;
    public String corregedoriaPhone;
    public String corregedoriaEmail;

    /**
     * The preview image, when present, is always the first entry, followed by any gallery URLs.
     */
    public List<String> imagens = new ArrayList<String>();

    /**
     * Throws JSONException when any required key is missing or has the wrong type, including
     * "campos", "subitem_set" and "responsavel_set".
     */
    public Ponto(JSONObject mObj) throws JSONException {

        id = mObj.getInt("id");
        name = mObj.getString("nome");
        rating = mObj.getInt("media");

        // Coordinates arrive as strings, so a non-numeric value throws NumberFormatException
        // rather than JSONException.
        latitude = Double.parseDouble(mObj.getString("latitude"));
        longitude = Double.parseDouble(mObj.getString("longitude"));

        // An empty "imagem" means the point has no photo, so the preview URL and thumb are set to
        // null. The category block below can later replace imageThumb.
        if (mObj.getString("imagem").equals("")) {
            urlImgPreview = null;
            imageThumb = null;
        } else {
            urlImgPreview = mObj.getString("imagem_url");
            imagens.add(urlImgPreview);

            // The JSON holds only a path, so the host is prepended to build an absolute URL.
            urlImgThumbPreview = "https://www.points-server.example"+mObj.getString("imagem_110x110_url");

        }

        // Opening hours are cut to at most five characters, so "08:30:00" becomes "08:30" and a
        // shorter value is kept whole.
        if (mObj.has("atendimento_inicio") && !mObj.isNull("atendimento_inicio"))
            atendimento_inicio = mObj.getString("atendimento_inicio").substring(0, Math.min(5, mObj.getString("atendimento_inicio").length()));
        if (mObj.has("atendimento_termino") && !mObj.isNull("atendimento_termino"))
            atendimento_termino = mObj.getString("atendimento_termino").substring(0, Math.min(5, mObj.getString("atendimento_termino").length()));

        // Gallery entries without an "imagem_url_url" value, or where it is null, are skipped and
        // do not fail parsing.
        if (mObj.has("imagens") && !mObj.isNull("imagens")) {
            JSONArray imagensJSON = mObj.getJSONArray("imagens");
            for (int i = 0; i < imagensJSON.length(); i++) {
                JSONObject imagemJSON = imagensJSON.getJSONObject(i);

                if (imagemJSON.has("imagem_url_url") && !imagemJSON.isNull("imagem_url_url"))
                    imagens.add(imagemJSON.getString("imagem_url_url"));
            }
        }

        JSONArray campos_array = mObj.getJSONArray("campos");
        for (int i = 0; i < campos_array.length(); i++) {
            JSONObject campo = campos_array.getJSONObject(i);
            campos.add(new PontoCampo(campo));
        }

        // A missing "website" gives null; a present but JSON-null value is read by getString
        // rather than treated as absent.
        if (mObj.has("website"))
            webSite = mObj.getString("website");
        else
            webSite = null;

        email = mObj.getString("email");
        phone = mObj.getString("telefone");

        // Missing parts become empty strings, so an address with no street and no district reads
        // ", ".
        address = String.format("%s, %s", mObj.optString("rua", ""), mObj.optString("bairro", ""));
        address2 = String.format("%s, %s - %s", mObj.optString("cep", ""), mObj.optString("cidade_nome", ""), mObj.optString("estado_nome", ""));
        tipo = mObj.getString("tipo");

        // The category is optional; without it the category fields keep their defaults and
        // imageThumb keeps whatever the photo branch set.
        JSONObject categoria = mObj.optJSONObject("categoria");

        if (categoria != null) {

            category = categoria.getInt("id");
            categoriaIcone_url = categoria.getString("icone_url_url");
            categoriaIcone_sha1 = categoria.getString("icone_sha1");
            tituloCategoria = categoria.getString("titulo");

            // When the category has a list icon, image and imageThumb both become that icon's URL
            // and override the photo branch's values. Otherwise all three fields are set to empty
            // strings.
            if (categoria.getString("icone_lista_url_url").equals("")) {
                image = "";
                imageThumb = "";
                image_sha1 = "";
            } else {
                image_sha1 = categoria.getString("icone_lista_sha1");
                image = categoria.getString("icone_lista_url_url");
                imageThumb = categoria.getString("icone_lista_url_url");
            }
        }

        // get throws when "responsavel_set" is absent, so the key is required. Only a JSON object
        // counts as a sponsor; null or any other value does not.
        if (mObj.get("responsavel_set") instanceof JSONObject)
            hasSponsor = true;
        else
            hasSponsor = false;

        // isNull is true both for a missing key and for JSON null, and either case gives an empty
        // distance.
        if (!mObj.isNull("distance")) {
            double mDistance = mObj.optDouble("distance", 0);
            // Values of 1 km or more are shown in km with locale formatting. Smaller values are
            // converted to whole meters and truncated: 0.4567 becomes 456.7 and then "456 m". A
            // non-numeric value falls back to 0 and gives "0 m".
            if (mDistance >= 1)
                distance = DecimalFormat.getInstance().format(mDistance) + " km";
            else {
                mDistance *= 1000;
                distance = DecimalFormat.getInstance().format((int) mDistance) + " m";
            }
        } else {
            distance = "";
        }

        // "subitem_set" is required; each element becomes a SubPonto, kept in JSON order.
        JSONArray mSubPoints = mObj.getJSONArray("subitem_set");
        int size = mSubPoints.length();
        subPoints = new ArrayList<SubPonto>();
        for (int j = 0; j < size; j++) {
            subPoints.add(new SubPonto(mSubPoints.getJSONObject(j)));
        }

        // The ombudsman and internal-affairs contacts are optional and stay null when their keys
        // are absent.
        ouvidoriaSite = mObj.optString("ouvidoria_url", null);
        ouvidoriaPhone = mObj.optString("ouvidoria_telefone", null);
        ouvidoriaEmail = mObj.optString("ouvidoria_email", null);

        corregedoriaSite = mObj.optString("corregedoria_site", null);
        corregedoriaPhone = mObj.optString("corregedoria_telefone", null);
        corregedoriaEmail = mObj.optString("corregedoria_email", null);

    }

    /**
     * Two points are equal when their ids match, whatever their other fields hold, so collections
     * deduplicate by server id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ponto ponto = (Ponto) o;

        return id == ponto.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

}
