/*
 * Holds the currently selected property in one lazily created, process-wide instance. Setting the
 * id or title drops the cached Imovel and resets favorito. setImovel copies the id and title from
 * the object.
 */
package br.com.calbetra.sjmobile.utils;

import br.com.calbetra.sjmobile.mfclient.Imovel;

public class SJImovelContext {
	private static SJImovelContext instance;
	private long imovelId;
	private String titulo;
	private boolean favorito;
	private Imovel imovel; 
	
	private SJImovelContext() {
		
	}
	
	public static synchronized SJImovelContext instance() {
		if (instance == null) {
			instance = new SJImovelContext();
		}
		return instance;
	}
	
	public long getImovelId() {
		return imovelId;
	}
	
	public void setImovelId(long imovelId) {
		this.imovelId = imovelId;
		this.imovel = null;
		this.favorito = false;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
		this.imovel = null;
		this.favorito = false;
	}
	
	public boolean isFavorito() {
		return favorito;
	}

	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}

	public Imovel getImovel() {
		return imovel;
	}

	public void setImovel(Imovel imovel) {
		this.imovel = imovel;
		// A null Imovel clears only the cached object and leaves the id, title and favorito
		// unchanged.
		if(this.imovel != null){
			this.imovelId = imovel.getId();
			this.titulo =  imovel.getTitulo();
			this.favorito = false;
		}
	}
	
	public void clear() {
		// clear sets the id to -1, not 0.
		this.imovelId = -1;
		this.titulo = null;
		this.favorito = false;
		this.imovel = null; 
	}
}
