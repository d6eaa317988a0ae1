/*
 * Opens the app database through SQLiteOpenHelper, using create and drop scripts supplied by the
 * caller. A fresh database runs the create script. A version change drops the category table and
 * rebuilds it empty.
 */
package com.belrenia.mundojuridico.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private String scriptCreateCategoria;
	private String scriptDeleteCategoria;

	public SQLiteHelper(Context context, String nomeBanco, int versaoBanco,
			String scriptCreateCategoria, String scriptDeleteCategoria) {
		super(context, nomeBanco, null, versaoBanco);
		this.scriptCreateCategoria = scriptCreateCategoria;
		this.scriptDeleteCategoria = scriptDeleteCategoria;

	}

	
	@Override	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(scriptCreateCategoria);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first discards every stored category row on any upgrade.
		db.execSQL(scriptDeleteCategoria);
		onCreate(db);
	}

}
