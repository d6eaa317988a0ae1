/*
 * Holds a mutable list of GrupoCategoria results that starts empty; setResults replaces the list
 * reference instead of copying the elements.
 */
package com.belrenia.mundojuridico.model;

import java.util.ArrayList;
import java.util.List;

public class ListaGrupos {

    public List<GrupoCategoria> results = new ArrayList<GrupoCategoria>();

    public ListaGrupos(){
    }

    public List<GrupoCategoria> getResults() {
        return results;
    }

    public void setResults(List<GrupoCategoria> results) {
        this.results = results;
    }

}
