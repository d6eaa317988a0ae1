/*
 * Holds a help entry with an image reference and text, parsed leniently from JSON. Missing keys
 * give 0 or an empty string. Equality and hashing depend on id alone, so two entries with the same
 * id count as duplicates in sets and maps.
 */
package com.belrenia.mundojuridico.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ajuda implements Serializable {

    public long id;
    public String image;
    public String text;

    public Ajuda(JSONObject object) throws JSONException {

        this.id = object.optInt("id");
        this.image = object.optString("image");
        this.text = object.optString("text");

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ajuda ajuda = (Ajuda) o;

        if (id != ajuda.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The 64-bit id is folded into 32 bits by XORing its high half into its low half.
        return (int) (id ^ (id >>> 32));
    }
}
