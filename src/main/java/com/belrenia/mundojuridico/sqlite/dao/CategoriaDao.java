package com.belrenia.mundojuridico.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrenia.mundojuridico.model.Categoria;

public class CategoriaDao {
	
	private static final String TB_CATEGORIA = "tb_categoria";
	/**
	 * Index positions are used throughout this class and in Gerenciador's CREATE script. Index 0
	 * is the autoincrement row id; index 1 holds the category's own id, which every lookup uses.
	 */
	public static final String[] COLUNAS = {"id", "id_categoria", "titulo", "icone_url", 
		"icone_lista_url", "icone_sha1", "icone_lista_sha1", "icone_bs64", "icone_lista_bs64"};

	/*
	 * ********************* FUNCOES BASICAS DE ACESSO BANCO DE DADOS**************************
	 */
	
	/**
	 * INSERIR
	 * Inserir um novo objeto no banco de dados SQLite
	 * @param categoria Objeto a ser salvo
	 * @param db Refência ao banco de dados
	 * @return Id da linha inserida, ou -1 se a categoria já existia
	 */
	public long inserir(Categoria categoria, SQLiteDatabase db) {
		// Stays -1 when the category already exists. db.insert also returns -1 if the insert
		// fails.
		long id = -1;
		// -Gambiarra- Se for nulo ou caso haja, inclusao de um novo icone remove o status de trabalhado (n)
		if (!isCategoria(db, categoria.getId())) {// caso nao possua ainda cria uma nova categoria
			ContentValues cv = new ContentValues();
			cv.put(COLUNAS[1], categoria.getId());
			cv.put(COLUNAS[2], categoria.getTitulo());
			cv.put(COLUNAS[3], categoria.getIcone_url());
			cv.put(COLUNAS[4], categoria.getIcone_lista_url());
			cv.put(COLUNAS[5], categoria.getIcone_sha1());
			cv.put(COLUNAS[6], categoria.getIcone_lista_sha1());
			cv.put(COLUNAS[7], categoria.getIcone_bs64());
			cv.put(COLUNAS[8], categoria.getIcone_lista_bs64());
			// Inserindo...
			id = db.insert(TB_CATEGORIA, null, cv);

		} else {// caso possua a categoria mas teve uma alteracao na imagem/ atualizar
			// The list icon is checked against the stored row before the map-icon update rewrites it.
			boolean listaMudou = !isCategoriaIcon(db, categoria, false);
			// Verifica se o icone do mapa mudou ou está vazio na base
			if (!isCategoriaIcon(db, categoria, true)) {
				// Changed or empty map icon: the stored icon is replaced with "n". update writes
				// every column, so the title, URLs and hashes are refreshed from this object too.
				categoria.setIcone_bs64("n");
				long res = update(categoria, db);
				Log.e("<<<DB RES>>>", "isCategoriaIcon true res: "+res+"cat:"+categoria.getId()+":"+categoria.getTitulo()+"  : "+getCategoria(db, categoria.getId()).getTitulo());
			}
			// Verifica se o icone da lista mudou ou está vazio na base
			if (listaMudou) {
				// When both icons changed the row is written twice and keeps both "n" markers.
				categoria.setIcone_lista_bs64("n");
				update(categoria, db);
			}
		}
		return id;	
	}

	/**
	 * DELETAR
	 * Exclui todas as categorias, independente do id informado
	 */
	public int excluir(int id, SQLiteDatabase db) {
		// Returns the number of deleted rows.
		int delete = db.delete(TB_CATEGORIA, null, null);
		return delete;
	}

	/**
	 * ATUALIZAR
	 * @param categoria objeto a ser atualizado no banco de dados SQLite 
	 * @param db Refência ao banco de dados
	 * @return Número de registros alterados
	 */
	public int update(Categoria categoria, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put(COLUNAS[2], categoria.getTitulo());
		cv.put(COLUNAS[3], categoria.getIcone_url());
		cv.put(COLUNAS[4], categoria.getIcone_lista_url());
		cv.put(COLUNAS[5], categoria.getIcone_sha1());
		cv.put(COLUNAS[6], categoria.getIcone_lista_sha1());
		cv.put(COLUNAS[7], categoria.getIcone_bs64());
		cv.put(COLUNAS[8], categoria.getIcone_lista_bs64());
		// Rows are keyed by id_categoria, and id_categoria itself is never rewritten.
		String where = COLUNAS[1] + "=?";
		String[] whereArgs = {"" + categoria.getId() };

		int update = db.update(TB_CATEGORIA, cv, where, whereArgs);
		
		return update;
	}

	/**
	 * GETTER
	 * @param id Id da categoria a ser editada ou verificada se existe caso retorne menos de 1 item
	 * @param db Objeto do banco de dados SQLite que será passado como parametro
	 * @return A categoria encontrada, ou null se não existir
	 */
	public Categoria getCategoria(SQLiteDatabase db, int id) {
		
		Categoria ct = null;
		String where = COLUNAS[1] + "=?";
		String[] whereArgs = {id + ""};
		
		Cursor c = db.query(TB_CATEGORIA, COLUNAS,where, whereArgs, null,null,null);
		// Only the first matching row is read.
		if (c.getCount() > 0) {
			c.moveToFirst();
			ct = new Categoria();
			// SQLite INTEGER values come back as long and are narrowed to int here.
			ct.setId_db((int)c.getLong(c.getColumnIndex(COLUNAS[0])));
			ct.setId((int)c.getLong(c.getColumnIndex(COLUNAS[1])));
			ct.setTitulo(c.getString(c.getColumnIndex(COLUNAS[2])));
			ct.setIcone_url(c.getString(c.getColumnIndex(COLUNAS[3])));
			ct.setIcone_lista_url(c.getString(c.getColumnIndex(COLUNAS[4])));
			ct.setIcone_sha1(c.getString(c.getColumnIndex(COLUNAS[5])));
			ct.setIcone_lista_sha1(c.getString(c.getColumnIndex(COLUNAS[6])));
			ct.setIcone_bs64(c.getString(c.getColumnIndex(COLUNAS[7])));
			ct.setIcone_lista_bs64(c.getString(c.getColumnIndex(COLUNAS[8])));
		}
		
		c.close();
		return ct;
	}
	
	/**
	 * Verifica se o icone gravado da categoria tem o mesmo sha1 ou se está vazio na base
	 * @param categoria categoria que contem um id que será comparado com a categoria salva no banco de dados SQLite
	 * @return 	true = Já foi trabalhada
	 * 			false = Não foi trabalhada ainda ou nao haver nenhum registro equivalente no banco
	 */
	public boolean isCategoriaIcon(SQLiteDatabase db, Categoria categoria, boolean isMapa) {
		boolean isStatus = false;
		String where = "";		
		String[] whereArgs = new String[4];
		
		if(isMapa){
			where = COLUNAS[1] + "=? and " + COLUNAS[5] + "=? " + "OR " + COLUNAS[1] + "=? and " + COLUNAS[7] + "=?";
			whereArgs[0] = "" + categoria.getId();
			// Android rejects null bind arguments, so the category's icon hash must not be null
			// here.
			whereArgs[1] = categoria.getIcone_sha1();
			whereArgs[2] = "" + categoria.getId();
			whereArgs[3] = "";
		}else {
			where = COLUNAS[1] + "=? and " + COLUNAS[6] + "=? " + "OR " + COLUNAS[1] + "=? and " + COLUNAS[8] + "=?";
			whereArgs[0] = "" + categoria.getId();
			whereArgs[1] = categoria.getIcone_lista_sha1();
			whereArgs[2] = "" + categoria.getId();
			whereArgs[3] = "";
		}
		
		Cursor c = db.query(TB_CATEGORIA, COLUNAS,where, whereArgs, null,null,null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			isStatus = true;
		}
		c.close();
		return isStatus;
	}
	
	/**
	 * Verifica se a categoria está com o icone_bs64 vazio na base
	 * @param categoria categoria que contem um id que será comparado com a categoria salva no banco de dados SQLite
	 * @return 	true = icone_bs64 vazio
	 * 			false = icone gravado ou nao haver nenhum registro equivalente no banco
	 */
	public boolean isImgPinos(SQLiteDatabase db, Categoria categoria) {
		boolean isStatus = false;
		String where = "";		
		String[] whereArgs = new String[2];
		
			where = COLUNAS[1] + "=? and " + COLUNAS[7] + "=?";
			whereArgs[0] = "" + categoria.getId();
			whereArgs[1] = "";
		
		Cursor c = db.query(TB_CATEGORIA, COLUNAS,where, whereArgs, null,null,null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			isStatus = true;
		}
		c.close();
		return isStatus;
	}
	

	/**
	 * @param id id da categoria a ser verificada se existe no banco de dados SQLite
	 * @return Se existir retorna true
	 */
	public boolean isCategoria(SQLiteDatabase db, int id) {
		boolean isStatus = false;
		
		String where = COLUNAS[1] + "=? ";
		String[] whereArgs = {id + ""};
		
		Cursor c = db.query(TB_CATEGORIA, COLUNAS,where, whereArgs, null,null,null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			isStatus = true;
		}
		c.close();
		return isStatus;
	}
}
