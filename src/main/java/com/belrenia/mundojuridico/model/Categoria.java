/*
 * Holds a category's id and title, together with two icon variants: the plain icone and the
 * icone_lista. Each variant carries a URL, a sha1 string, a base64 string and a Bitmap. All fields
 * are public and also exposed through plain getters and setters. Nothing in the class fills or
 * links these fields, so callers must keep each variant's URL, sha1, base64 and bitmap consistent
 * themselves.
 */
package com.belrenia.mundojuridico.model;

import android.graphics.Bitmap;

public class Categoria {

    public int id;
    public String titulo;
    public String icone_url;
    public String icone_lista_url;
    public String icone_sha1;
    public String icone_lista_sha1;
    public String icone_bs64;
    public String icone_lista_bs64;
    /**
     * Both bitmaps start as null until a caller sets them.
     */
    public Bitmap icone_bitmap = null;
    public Bitmap icone_lista_bitmap = null;
    /**
     * id_db is a second integer identifier kept apart from id, and it is set only through its
     * setter or the field.
     */
    public int id_db;

    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getIcone_url() {
		return icone_url;
	}
	public void setIcone_url(String icone_url) {
		this.icone_url = icone_url;
	}
    public Bitmap getIcone_bitmap() {
        return icone_bitmap;
    }
    public void setIcone_bitmap(Bitmap icone_bitmap) {
        this.icone_bitmap = icone_bitmap;
    }
    public String getIcone_lista_url() {
        return icone_lista_url;
    }
    public void setIcone_lista_url(String icone_lista_url) {
        this.icone_lista_url = icone_lista_url;
    }
    public Bitmap getIcone_lista_bitmap() {
        return icone_lista_bitmap;
    }
    public void setIcone_lista_bitmap(Bitmap icone_lista_bitmap) {
        this.icone_lista_bitmap = icone_lista_bitmap;
    }

    public int getId_db() {
        return id_db;
    }

    public void setId_db(int id_db) {
        this.id_db = id_db;
    }

    public String getIcone_sha1() {
        return icone_sha1;
    }

    public void setIcone_sha1(String icone_sha1) {
        this.icone_sha1 = icone_sha1;
    }

    public String getIcone_lista_sha1() {
        return icone_lista_sha1;
    }

    public void setIcone_lista_sha1(String icone_lista_sha1) {
        this.icone_lista_sha1 = icone_lista_sha1;
    }

    public String getIcone_bs64() {
        return icone_bs64;
    }

    public void setIcone_bs64(String icone_bs64) {
        this.icone_bs64 = icone_bs64;
    }

    public String getIcone_lista_bs64() {
        return icone_lista_bs64;
    }

    public void setIcone_lista_bs64(String icone_lista_bs64) {
        this.icone_lista_bs64 = icone_lista_bs64;
    }
}
