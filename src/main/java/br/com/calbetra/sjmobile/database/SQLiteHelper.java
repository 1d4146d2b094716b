package br.com.calbetra.sjmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.calbetra.sjmobile.utils.Log;

import java.util.ArrayList;

/**
 * Every static helper creates its own helper and database and closes both before returning, so no
 * connection outlives a call.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "SJMobileDatabase";
	private static final int DATABASE_VERSION = 1;
	/**
	 * For imovel the caller supplies _id. For pesquisa it is generated.
	 */
	private static String[] scriptSQLCreate = new String[] {
			"create table imovel (_id integer primary key, "
					+ "cidade text, bairro text, titulo text, "
					+ "endereco text, imagem blob, aluguel text);",
			"create table pesquisa ("
					+ "_id integer, " 
					+ "saveDate text not null, "
					+ "comercial integer not null, residencial integer not null, "
					+ "cidade text not null, bairros text, "
					+ "tipoImovel text, tipoImovelId text, "
					+ "aluguel text, aluguelIni text, aluguelFim text, "
					+ "area text, areaIni text, areaFim text, "
					+ "primary key(_id autoincrement) "
					+ ");"};
	/**
	 * onUpgrade drops both tables, one statement at a time, before rerunning the create scripts.
	 */
	private static String scriptSQLDelete = "drop table if exists imovel; drop table if exists pesquisa;";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("SQLiteHelper", "Criando banco com sql...");
		final int qtdeScripts = scriptSQLCreate.length;
		for (int i = 0; i < qtdeScripts; i++) {
			String sql = scriptSQLCreate[i];
			Log.i("SQLiteHelper", "    " + sql);
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
		Log.i("Atualizando da versão " + versaoAntiga + " para " + novaVersao + ". Todos os registros serão deletados...");
		Log.i("SQLiteHelper", "    " + scriptSQLDelete);
		if (scriptSQLDelete != null) {
			for (String sql : scriptSQLDelete.split(";")) {
				db.execSQL(sql);
			}
		}
		this.onCreate(db);
	}
	
	/**
	 * Builds one object from the row the cursor is on. The helpers position the cursor and close
	 * it themselves.
	 */
	public static interface SQLiteCursorReader {
		public Object createRowObject(Cursor c);
	}
	
	public static long insert(Context context, ContentValues cv, String tabela) {
		//criar a instancia do SQLHelper
		SQLiteHelper h = new SQLiteHelper(context);
		//pedir para o helper pra ele abrir (db) o banco de dados no modo WRITE
		SQLiteDatabase db = h.getWritableDatabase();
		//pedir para o db realizar o insert com os valores do contentvalues, na tabela informada
		long id = db.insert(tabela, "", cv);
		//fechar o db e liberar o helper
		db.close();
		h.close();
		return id;
	}
	
	public static int delete(Context context, long idBanco, String tabela) {
		SQLiteHelper h = new SQLiteHelper(context);
		SQLiteDatabase db = h.getWritableDatabase();
		// The key name is taken from MeuImovelDAO for every table. This works only while each
		// table names its key _id.
		String where = MeuImovelDAO._ID + "=?";
		String[] whereArgs = {String.valueOf(idBanco)};
		int total = db.delete(tabela, where, whereArgs);
		db.close();
		h.close();
		return total;
	}
	
	public static Object findById(Context context, SQLiteCursorReader cursorReader, long id, String tabela) {
		Object obj = null;
		SQLiteHelper h = new SQLiteHelper(context);
		SQLiteDatabase db = h.getWritableDatabase();
		
		//verificando a existencia ou nao do registro no banco de dados.
		
		String where = MeuImovelDAO._ID + "=?";
		String[] whereParams  = {String.valueOf(id)};
		Cursor cursor = db.query(tabela, null, where, whereParams, null, null, null, null);
		// _id is a primary key, so at most one row matches and only the first is read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			obj = cursorReader.createRowObject(cursor);
		}
		cursor.close();
		db.close();
		h.close();
		return obj;
	}
	
	public static ArrayList<Object> selectAll(Context context, SQLiteCursorReader cursorReader, String tabela){
		SQLiteHelper h = new SQLiteHelper(context);
		SQLiteDatabase db = h.getWritableDatabase();
		// Stays null when the table is empty. Callers must check for null rather than for an empty
		// list.
		ArrayList<Object> res = null;
		//consultando os dados.
			Cursor cursor = db.query(tabela, null, null, null, null, null, null, null);
			
			//verificando se tem dados dentro do resultado.
			
			if (cursor.moveToFirst()) {
				res = new ArrayList<Object>();
				
				//percorrendo cada linha de resultado.
				
				do {
					res.add(cursorReader.createRowObject(cursor));
				}while (cursor.moveToNext());
			} 
			cursor.close();
			db.close();
			h.close();
			return res;
	}
}
