/*
 * Callback contract that hands a single string result to its implementer.
 */
package com.belrenia.mundojuridico.map;

public interface LocalCallback {
    void locaisCallback(String s);
}
