/*
 * Opens the app's local SQLite database and builds its two tables. One holds saved properties with
 * title, image bytes and price; the other holds saved searches with each filter's id and label
 * plus the date and time of the search. Android calls onCreate when the database file is new and
 * onUpgrade when the version given to the constructor differs from the stored one.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper
{
	private String scriptSQLDelete;
	private String[] scriptSQLCreate;
	
	public SQLiteHelper(Context ctx, String nomeBanco, int versao, String scriptDelete)
	{
		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(ctx, nomeBanco, null, versao);
		this.scriptSQLCreate = new String[] {
			"create table imovel (_id integer primary key, cidade text not null, bairro text not null, " +
					"titulo text not null, imagem blob not null, preco text not null);",
			"create table pesquisa (_id integer, id_finalidade text not null, " + 
					"finalidade text not null, id_tipo text not null, tipo text not null, " + 
					"id_valor integer not null, valor text not null, id_area integer not null, " +
					"area text not null, id_cidade integer not null, cidade text not null, " +
					"id_bairro text not null, bairro text not null, data_pesquisa integer not null, " +
					"hora text not null, primary key(_id autoincrement) );"
		};
		this.scriptSQLDelete = scriptDelete;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i("SQLiteHelper", "Criando banco com sql...");
		int qtdeScripts = scriptSQLCreate.length;
		// Statements run in array order, and each is logged before it executes.
		for (int i = 0; i < qtdeScripts; i++) 
		{
			String sql = scriptSQLCreate[i];
			Log.i("SQLiteHelper", "    " + sql);
			db.execSQL(sql);
		}
	}

	/**
	 * Any version change drops all data. Each statement of the delete script (separated by ';')
	 * runs if one was given, then both tables are recreated empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) 
	{
		Log.i("SQLiteHelper", "Atualizando da versão " + versaoAntiga + " para " + novaVersao + ". Todos os registros serão deletados...");
		Log.i("SQLiteHelper", "    " + scriptSQLDelete);			
		if(scriptSQLDelete != null)
			for (String sql : scriptSQLDelete.split(";"))
				db.execSQL(sql);
		onCreate(db);
		
	}
}
