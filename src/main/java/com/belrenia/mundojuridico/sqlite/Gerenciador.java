package com.belrenia.mundojuridico.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.sqlite.dao.CategoriaDao;

/**
 * Single shared entry point to the SQLite database. Every accessor below goes through the one db
 * handle held by the shared instance.
 */
public class Gerenciador {

	/*
	 * Configurações do banco de dados
	 */
	public static String BANCO = "db_mundo_juridico";
	/**
	 * Raising this makes SQLiteHelper.onUpgrade drop and recreate tb_categoria, so every cached
	 * category row is lost.
	 */
	public static int VERSAO_BANCO = 2;
	public static String TABELA_CATEGORIA = "tb_categoria";
	
	/*
	 * Scripts para inicializar ou alterar o BD. São utilizados no onCreate e onUpgrade da classe SQLiteHelper. 
	 */
	private static String SCRIPT_DA_TABELA_CATEGORIA = "";
	
	/*
	 * Scripts para deletar as tabelas do banco de dados SQLite
	 */
	private static String SCRIPT_DB_DELETE_CATEGORIA = "DROP TABLE IF EXISTS "  + TABELA_CATEGORIA;
	
	/*
	 * Gerenciadores dos objetos
	 */
	private CategoriaDao categoriaDao;
	
	/**
	 * Replaced whenever getInstance(Context) finds the database closed or not yet opened.
	 */
	public static SQLiteHelper dbHelper;
	/*
	 * Implementação do Singleton para garantir a unicidade no acesso ao BD 
	 */
	private static Gerenciador instance = new Gerenciador();
	/**
	 * Null until getInstance(Context) opens it. Every accessor below depends on that call having
	 * run first.
	 */
	private SQLiteDatabase db;
	
	/*
	 * Neste construtor cria-se todos os objetos que serão utilizados pela classe  
	 */
	public Gerenciador(){
		categoriaDao = new CategoriaDao();
	}
	public static Gerenciador getInstance(){
		return null;
	}

	/**
	 * Utilização do Singleton para naõ haver sobrecarga eacesso ao banco 
	 * @param context Activity que estará trabalhando com a base
	 */
	public static Gerenciador getInstance(Context context){
		// Reopens on first use or after the handle was closed. Otherwise the existing handle is
		// reused and context is ignored.
		if(instance.db == null || !instance.db.isOpen()){
			// Must run before SQLiteHelper is built: the helper keeps the script string it is
			// given, and before this call that string is empty.
			loadTabelas();
			dbHelper = new SQLiteHelper(context, BANCO, VERSAO_BANCO, 
					SCRIPT_DA_TABELA_CATEGORIA, SCRIPT_DB_DELETE_CATEGORIA);
			
			instance.db = dbHelper.getWritableDatabase();
		}
		return instance;
	}
	
	/**
	 * Neste método serão inicializadas as tabelas do SQLite
	 */
	private static void loadTabelas(){
		// Column order follows CategoriaDao.COLUNAS by index. Reordering that array changes which
		// column gets the primary key and which types apply.
		SCRIPT_DA_TABELA_CATEGORIA = "CREATE TABLE IF NOT EXISTS " + TABELA_CATEGORIA + " (" +
				CategoriaDao.COLUNAS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				CategoriaDao.COLUNAS[1] + " INTEGER, " +
				CategoriaDao.COLUNAS[2] + " TEXT, " +
				CategoriaDao.COLUNAS[3] + " TEXT, " +
				CategoriaDao.COLUNAS[4] + " TEXT, " +
				CategoriaDao.COLUNAS[5] + " TEXT, " +
				CategoriaDao.COLUNAS[6] + " TEXT, " +
				CategoriaDao.COLUNAS[7] + " INT, " + 
				CategoriaDao.COLUNAS[8] + " TEXT  ); ";
	}
	

	
	/**************************** ACCESSOS AO BANCO DE DADOS ********************************/
	public long inserirCategoria(Categoria categoria){
		// Returns -1 for a category id already stored; see CategoriaDao.inserir.
		return categoriaDao.inserir(categoria, db);
	}
	public int updateCategoria(Categoria categoria) {
		return categoriaDao.update(categoria, db);
	}
	
	public Categoria getCategoria(int id) {
		return categoriaDao.getCategoria(db, id);
	}

	public boolean isCategoriaIcon(Categoria categoria, boolean isMapa) {
		return categoriaDao.isCategoriaIcon(db, categoria, isMapa);
	}

	public boolean isCategoria(int id) {
		return categoriaDao.isCategoria(db, id);
	}
	
	public boolean isImgPinos(Categoria categoria) {
		return categoriaDao.isImgPinos(db, categoria);
	}
}
