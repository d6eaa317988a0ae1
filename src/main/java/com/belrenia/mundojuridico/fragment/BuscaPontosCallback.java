/*
 * Single-method callback that hands a caller an integer count of results.
 */
package com.belrenia.mundojuridico.fragment;

public interface BuscaPontosCallback {
    void buscaPontosCallback(int results);
}
