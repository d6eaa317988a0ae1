package com.belrenia.mundojuridico.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level category and its subcategories. subcategorias starts as an empty list, and
 * setSubcategorias stores the given list as is.
 */
public class GrupoCategoria {

    public Categoria categoria;
    public List<Categoria> subcategorias = new ArrayList<Categoria>();

    public GrupoCategoria() {
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public void setCategoria(Categoria categoria) {
        this.categoria = categoria;
    }

    public List<Categoria> getSubcategorias() {
        return subcategorias;
    }

    public void setSubcategorias(List<Categoria> subcategorias) {
        this.subcategorias = subcategorias;
    }

}
