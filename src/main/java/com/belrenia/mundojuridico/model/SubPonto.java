/*
 * Parses a sub-item of a point and ranks its type code by position in a fixed list for ordering.
 */
package com.belrenia.mundojuridico.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPonto extends BaseObject {

    public int id;
    public String name;
    public String type;
    /**
     * A type's index in this array becomes its id_ordem, so "tur" sorts first.
     */
    private String[] types = {"tur", "cam", "var", "sec", "zon", "out"};
    public Integer id_ordem;
    public String email;
    public String phone;

    public SubPonto(JSONObject mObj) throws JSONException {
        super(mObj.getString("nome"), TYPE_ROW);
        this.id = mObj.getInt("id");
        this.name = mObj.getString("nome");
        this.type = mObj.getString("tipo");
        this.email = mObj.getString("email");
        this.phone = mObj.getString("telefone");
        // Matching ignores case. An unknown type leaves id_ordem null.
        for (int i = 0; i < types.length; i++) {
            if (type.equalsIgnoreCase(types[i]))
                this.id_ordem = i;
        }
    }
}
