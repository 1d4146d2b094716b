/*
 * Models one inspection of a property: identifiers, date, type, inspector, two meter readings, key
 * count, open flag and who performed it. readPropertyValues fills it from a string map, turning
 * numeric text into numbers and passing names through Functions.capitalizeSentence. A field whose
 * key is absent keeps its previous value, so one instance can be filled from several maps. The
 * photo list is set only by setFotos, and status is set only by the constructor or setStatus.
 */
package br.com.calbetra.sjmobile.mfclient;

import br.com.calbetra.sjmobile.utils.Functions;

import java.util.ArrayList;
import java.util.Map;

/**
 * Classe que representa a entidade vistoria.
 */
public class Vistoria implements PropertyValuesReader {
	
	private long cdVistoria;
	private long cdImovel;
	private String dtVistoria;
	private String tpVistoria;
	private String vistoriador;
	/**
	 * Meter readings are stored as whole numbers: readPropertyValues rounds decimal text, and the
	 * constructor takes int values that widen to long.
	 */
	private long coelce;
	private long cagece;
	private int qtdChaves;
	private boolean vistoriaAberta;
	private String realizadoPor;
	/**
	 * Not read from the map in readPropertyValues, and left out of toString.
	 */
	private boolean status;
	/**
	 * Stays null until setFotos is called, because neither constructor creates the list.
	 */
	private ArrayList<FotoVistoria> fotos;
	
	/**
	 * Vistoria construtor vazio
	 */
	public Vistoria() {
		super();
	}
	
	/**
	 * Vistoria construtor
	 * @param cdVistoria
	 * @param cdImovel
	 * @param dtVistoria
	 * @param tpVistoria
	 * @param vistoriador
	 * @param coelce
	 * @param cagece
	 * @param qtdChaves
	 * @param vistoriaAberta
	 * @param realizadoPor
	 * @param status
	 */
	public Vistoria(long cdVistoria, long cdImovel, String dtVistoria,
			String tpVistoria, String vistoriador, int coelce, int cagece,
			int qtdChaves, boolean vistoriaAberta, String realizadoPor, boolean status) {
		super();
		this.cdVistoria = cdVistoria;
		this.cdImovel = cdImovel;
		this.dtVistoria = dtVistoria;
		this.tpVistoria = tpVistoria;
		this.vistoriador = vistoriador;
		this.coelce = coelce;
		this.cagece = cagece;
		this.qtdChaves = qtdChaves;
		this.vistoriaAberta = vistoriaAberta;
		this.status = status;
		this.realizadoPor = realizadoPor;
	}

	/**
	 * @return boolean
	 */
	public boolean getStatus(){
		return status;
	}
	
	/**
	 * @param status
	 */
	public void setStatus(boolean status){
		this.status = status;
	}
	
	/**
	 * @return String
	 */
	public String getRealizadoPor(){
		return realizadoPor;
	}
	
	/**
	 * @return long
	 */
	public long getCdVistoria() {
		return cdVistoria;
	}

	/**
	 * @param cdVistoria
	 */
	public void setCdVistoria(long cdVistoria) {
		this.cdVistoria = cdVistoria;
	}

	/**
	 * @return long
	 */
	public long getCdImovel() {
		return cdImovel;
	}

	/**
	 * @param cdImovel
	 */
	public void setCdImovel(long cdImovel) {
		this.cdImovel = cdImovel;
	}

	/**
	 * @return String
	 */
	public String getDtVistoria() {
		return dtVistoria;
	}

	/**
	 * @param realizadoPor
	 */
	public void setRealizadoPor(String realizadoPor) {
		this.realizadoPor = realizadoPor;
	}
	
	/**
	 * @param dtVistoria
	 */
	public void setDtVistoria(String dtVistoria) {
		this.dtVistoria = dtVistoria;
	}

	/**
	 * @return String
	 */
	public String getTpVistoria() {
		return tpVistoria;
	}

	/**
	 * @param tpVistoria
	 */
	public void setTpVistoria(String tpVistoria) {
		this.tpVistoria = tpVistoria;
	}

	/**
	 * @return String
	 */
	public String getVistoriador() {
		return vistoriador;
	}

	/**
	 * @param vistoriador
	 */
	public void setVistoriador(String vistoriador) {
		this.vistoriador = vistoriador;
	}

	/**
	 * @return long
	 */
	public long getCoelce() {
		return coelce;
	}

	/**
	 * @param coelce
	 */
	public void setCoelce(long coelce) {
		this.coelce = coelce;
	}

	/**
	 * @return long
	 */
	public long getCagece() {
		return cagece;
	}

	/**
	 * @param cagece
	 */
	public void setCagece(long cagece) {
		this.cagece = cagece;
	}

	/**
	 * @return int
	 */
	public int getQtdChaves() {
		return qtdChaves;
	}

	/**
	 * @param qtdChaves
	 */
	public void setQtdChaves(int qtdChaves) {
		this.qtdChaves = qtdChaves;
	}

	/**
	 * @return boolean
	 */
	public boolean isVistoriaAberta() {
		return vistoriaAberta;
	}

	/**
	 * @param vistoriaAberta
	 */
	public void setVistoriaAberta(boolean vistoriaAberta) {
		this.vistoriaAberta = vistoriaAberta;
	}
	
	/**
	 * @return ArrayList<FotoVistoria>
	 */
	public ArrayList<FotoVistoria> getFotos() {
		return fotos;
	}

	/**
	 * @param fotos
	 */
	public void setFotos(ArrayList<FotoVistoria> fotos) {
		this.fotos = fotos;
	}
	
	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		return "Vistoria [cdVistoria=" + cdVistoria + ", cdImovel=" + cdImovel
				+ ", dtVistoria=" + dtVistoria + ", tpVistoria=" + tpVistoria
				+ ",vistoriador=" + vistoriador + ", coelce=" + coelce
				+ ", cagece=" + cagece + ",qtdChaves=" + qtdChaves
				+ ", vistoriaAberta=" + vistoriaAberta + ", fotos=" + fotos + ",realizadoPor="+ realizadoPor+"]";
	}
	
	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Identifiers are trimmed, parsed as int and then widened to long, so text with decimals
		// or outside the int range throws NumberFormatException.
		if (values.containsKey("id_vistoria")) {
			setCdVistoria(Integer.parseInt(values.get("id_vistoria").trim()));
		}
		if (values.containsKey("codigo_imovel")) {
			setCdImovel(Integer.parseInt(values.get("codigo_imovel").trim()));
		}
		// The date is kept as trimmed text, and its format is not checked here.
		if (values.containsKey("data_vistoria")) {
			setDtVistoria(values.get("data_vistoria").trim());
		}
		if (values.containsKey("tipo_vistoria")) {
			// Unlike the date, the type is stored exactly as received, spaces included.
			setTpVistoria(values.get("tipo_vistoria"));
		}
		if (values.containsKey("nome_vistoriador")) {
			setVistoriador(Functions
					.capitalizeSentence(values.get("nome_vistoriador")));
		}
		// Double.parseDouble accepts surrounding spaces and decimals, and Math.round then rounds
		// half up, so "1520.5" becomes 1521 and "1520.4" becomes 1520. Non-numeric text throws
		// NumberFormatException.
		if (values.containsKey("leitura_coelce")) {
			Double leitura = Double.parseDouble(values.get("leitura_coelce"));
			setCoelce(Math.round(leitura.doubleValue()));
		}
		if (values.containsKey("leitura_cagece")) {
			Double leitura = Double.parseDouble(values.get("leitura_cagece"));
			setCagece(Math.round(leitura.doubleValue()));
		}
		if (values.containsKey("leitura_cagece")) {
			Double leitura = Double.parseDouble(values.get("leitura_cagece"));
			setCagece(Math.round(leitura.doubleValue()));
		}
		// The key count must be plain integer text once trimmed; for example, " 3 " gives 3 and
		// "3.0" throws NumberFormatException.
		if (values.containsKey("qtde_chaves")) {
			setQtdChaves(Integer.parseInt(values.get("qtde_chaves").trim()));
		}
		// The value is compared untrimmed against "1": "1" gives true, while " 1", "0" or "true"
		// give false.
		if (values.containsKey("vistoria_aberta")) {
			setVistoriaAberta(values.get("vistoria_aberta")
					.equalsIgnoreCase("1"));
		}
		
		// The performer's name goes through the same Functions.capitalizeSentence call as the
		// inspector's name.
		if (values.containsKey("realizado_por")) {
			setRealizadoPor(Functions.capitalizeSentence(values.get("realizado_por")));
		}
	}
}
