package br.com.calbetra.sjmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.calbetra.sjmobile.utils.Log;

import java.util.ArrayList;

/**
 * DAO for the favourites table "imovel". Each call opens and closes its own database through
 * SQLiteHelper, so an instance holds no open connection.
 */
public class MeuImovelDAO implements SQLiteHelper.SQLiteCursorReader {

	private Context context;
	
	public static final String TABLE_NAME = "imovel";
	
	public static final String _ID = "_id";
	public static final String CIDADE = "cidade";
	public static final String BAIRRO = "bairro";
	public static final String TITULO = "titulo";
	public static final String ENDERECO = "endereco";
	public static final String IMAGEM = "imagem";
	public static final String ALUGUEL = "aluguel";
	public static final String CONDOMINIO = "condominio";
	
	public MeuImovelDAO(Context c) {
		this.context = c;
	}
	
	/**
	 * Método para salvar um imóvel como favorito.
	 * 
	 * @param meuImovel Imóvel a ser salvo.
	 * @return Id no banco de dados.
	 */
	public long favoritarImovel(MeuImovel meuImovel) {
		ContentValues cv = new ContentValues();
		// The _id comes from the property itself, not from the database. Favouriting the same
		// property twice breaks the primary key, and insert then returns -1.
		cv.put(_ID, meuImovel.getId());
		cv.put(CIDADE, meuImovel.getCidade());
		cv.put(BAIRRO, meuImovel.getBairro());
		cv.put(TITULO, meuImovel.getTitulo());
		cv.put(ENDERECO, meuImovel.getEndereco());
		cv.put(IMAGEM, meuImovel.getImagem());
		cv.put(ALUGUEL, meuImovel.getAluguel());

		//chamando a inclusão direto do SQLiteHelper
		
		long id =  SQLiteHelper.insert(context, cv, TABLE_NAME);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, for example on a
		// duplicate _id.
		if(id == -1) {
			Log.i("MeuImovelDAO", "Erro ao inserir!");
		} else {
			Log.i("MeuImovelDAO", "Imóvel de id "+ id +" foi inserido com sucesso!");
		}
		return id;
	}
	
	/**
	 * Método para remover um imóvel dos favoritos.
	 * 
	 * @param idBanco Id do imóvel no banco.
	 * @return Resultado da ação.
	 */
	public int desfavoritarImovel(long idBanco) {
		
		// Returns 0 when no row has this id, so removing a property that is not a favourite is not
		// an error.
		int total = SQLiteHelper.delete(context, idBanco, TABLE_NAME);
	
		Log.i("MeuImovelDAO", "Deletou "+total+" imóveis");
		return total;
	}
	
	/**
	 * Método para consultar um imóvel pelo id.
	 * @param id Id do imóvel no banco.
	 * @return Imóvel ou nulo.
	 */
	public MeuImovel consultarImovel(long id) {
		// findById returns null when the id is absent. The cast holds because createRowObject
		// below always builds a MeuImovel.
		return (MeuImovel)SQLiteHelper.findById(context, this, id, TABLE_NAME);
	}

	
	/**
	 * Método para listar meus imóveis favoritos.
	 * 
	 * @return Lista de imóveis (vazia se não houver nenhum).
	 */
	public ArrayList<MeuImovel> listarMeusImoveis() {	
		ArrayList<MeuImovel> listaImoveis = new ArrayList<MeuImovel>();
		// selectAll returns null, not an empty list, when the table has no rows. This check is
		// what keeps the documented empty-list result.
		ArrayList<Object> res = SQLiteHelper.selectAll(context,this, TABLE_NAME);
		if (res != null){ 
			for(Object o :res){
				MeuImovel meuImovel= (MeuImovel)o;
				listaImoveis.add(meuImovel);
			}
		}
		return listaImoveis;
	}

	@Override
	public Object createRowObject(Cursor c) { 
		// These names must match the imovel create script. getColumnIndex gives -1 for an unknown
		// column.
		int idIndex = c.getColumnIndex(MeuImovelDAO._ID);
		int cidadeIndex = c.getColumnIndex(MeuImovelDAO.CIDADE);
		int bairroIndex = c.getColumnIndex(MeuImovelDAO.BAIRRO);
		int tituloIndex = c.getColumnIndex(MeuImovelDAO.TITULO);
		int enderecoIndex = c.getColumnIndex(MeuImovelDAO.ENDERECO);
		int imagemIndex = c.getColumnIndex(MeuImovelDAO.IMAGEM);
		int aluguelIndex = c.getColumnIndex(MeuImovelDAO.ALUGUEL);
		
		//Cria um objeto imóvel.
		MeuImovel imovel = new MeuImovel();
		
		//coloca o id nesse objeto imóvel.
		imovel.setId((int)c.getLong(idIndex));
		//set todos os atributos.
		imovel.setCidade(c.getString(cidadeIndex));
		imovel.setBairro(c.getString(bairroIndex));
		imovel.setTitulo(c.getString(tituloIndex));
		imovel.setEndereco(c.getString(enderecoIndex));
		// The image is stored as raw bytes in the blob column, so it is read with getBlob, not
		// getString.
		imovel.setImagem(c.getBlob(imagemIndex));
		imovel.setAluguel(c.getString(aluguelIndex));
		//tem q retornar outro objeto do mesmo tipo para adicionar na lista.
		return imovel;
	}
}
