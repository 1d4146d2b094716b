/*
 * Holds one saved property search as a mutable bean with a no-argument constructor and
 * getter/setter pairs. Most fields share their names with columns of the pesquisa table that
 * SQLiteHelper creates, where saveDate, comercial, residencial and cidade are declared not null.
 */
package br.com.calbetra.sjmobile.database;

import java.util.ArrayList;

/**
 * POJO BEAN de "minha pesquisa", armazenado na database
 * do app (em SQLite).
 */
public class MinhaPesquisa {

	/**
	 * Corresponds to the pesquisa _id column, which SQLite autoincrements; the field stays 0 until
	 * setId is called.
	 */
	private long id;
	private String saveDate;
	
	/**
	 * Both flags default to false; the pesquisa table keeps each one in a not-null integer column.
	 */
	private boolean comercial;
	private boolean residencial;
	
	private String cidade;
	private String bairros;
	private String tipoImovel;
	private String tipoImovelId;
	
	/**
	 * Rent and area are each kept as one value plus a start and end bound, all as strings, like
	 * the text columns of the same names.
	 */
	private String aluguel;
	private String aluguelIni;
	private String aluguelFim;
	
	private String area;
	private String areaIni;
	private String areaFim;
	
	/**
	 * Created with the object, so getCaracteristicas never returns null. With no setter, callers
	 * change this list by adding to the one instance the getter returns.
	 */
	private ArrayList<String> caracteristicas = new ArrayList<String>();
	
	
	/**
	 * Like caracteristicas, quartos and vagas have no column of that name in the pesquisa create
	 * script.
	 */
	private String quartos;
	private String vagas;	
	
	public MinhaPesquisa() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public boolean isComercial() {
		return comercial;
	}

	public void setComercial(boolean comercial) {
		this.comercial = comercial;
	}

	public boolean isResidencial() {
		return residencial;
	}

	public void setResidencial(boolean residencial) {
		this.residencial = residencial;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getBairros() {
		return bairros;
	}

	public void setBairros(String bairros) {
		this.bairros = bairros;
	}

	public String getTipoImovel() {
		return tipoImovel;
	}

	public void setTipoImovel(String tipoImovel) {
		this.tipoImovel = tipoImovel;
	}

	public String getTipoImovelId() {
		return tipoImovelId;
	}

	public void setTipoImovelId(String tipoImovelId) {
		this.tipoImovelId = tipoImovelId;
	}

	public String getAluguel() {
		return aluguel;
	}

	public void setAluguel(String aluguel) {
		this.aluguel = aluguel;
	}

	public String getAluguelIni() {
		return aluguelIni;
	}

	public void setAluguelIni(String aluguelIni) {
		this.aluguelIni = aluguelIni;
	}

	public String getAluguelFim() {
		return aluguelFim;
	}

	public void setAluguelFim(String aluguelFim) {
		this.aluguelFim = aluguelFim;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaIni() {
		return areaIni;
	}

	public void setAreaIni(String areaIni) {
		this.areaIni = areaIni;
	}

	public String getAreaFim() {
		return areaFim;
	}

	public void setAreaFim(String areaFim) {
		this.areaFim = areaFim;
	}

	public String getQuartos() {
		return quartos;
	}

	public void setQuartos(String quartos) {
		this.quartos = quartos;
	}

	public String getVagas() {
		return vagas;
	}

	public void setVagas(String vagas) {
		this.vagas = vagas;
	}

	public ArrayList<String> getCaracteristicas() {
		return caracteristicas;
	}
	
	

}
