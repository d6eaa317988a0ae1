/*
 * Parses a BaseObject entry, strips "number - " prefixes from its name and, when a number exists,
 * relabels it "Súmula" plus numero.
 */
package com.belrenia.mundojuridico.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SumulaObject extends BaseObject {

    public SumulaObject( JSONObject object, String field, int content_flag) throws JSONException {
        super( object, field, content_flag );

        this.name = object.getString( field ).replaceAll( "\\d+\\s+-\\s+", "" );
        if( !this.number.isEmpty() )
            this.number = "Súmula "+object.optString( "numero", "" );
    }
}
