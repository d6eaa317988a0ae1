/*
 * Parses a BaseObject entry, strips "number - " prefixes from its name and, when a number exists,
 * relabels it "Orientação Jurisprudencial" plus the JSON numero.
 */
package com.belrenia.mundojuridico.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OjsObject extends BaseObject {

    public OjsObject( JSONObject object, String field, int content_flag ) throws JSONException {

        super( object, field, content_flag );

        // replaceAll removes every match, so "12 - Texto" becomes "Texto".
        this.name = object.getString( field ).replaceAll( "\\d+\\s+-\\s+", "" );

        if( !this.number.isEmpty() )
        this.number = "Orientação Jurisprudencial "+object.optString( "numero", "" );
    }
}
