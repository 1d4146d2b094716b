package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa a entidade Foto de uma vistoria
 */
public class FotoVistoria implements PropertyValuesReader {

	private long cdImovel;
	private long cdVistoria;
	/**
	 * Kept as text and copied as given, unlike the two numeric codes, which are parsed.
	 */
	private String cdFoto;
	private String comodo;
	private String tpComodo;
	private String comentarios;
	/**
	 * fotoUrl and foto are never filled by readPropertyValues; they stay null until set directly.
	 */
	private String fotoUrl;
	private byte[] foto;

	/**
	 * FotoVistoria construtor vazio
	 */
	public FotoVistoria() {
		super();
	}
	
	/**
	 * FotoVistoria construtor
	 * @param cdImovel
	 * @param cdVistoria
	 * @param cdFoto
	 * @param comodo
	 * @param tpComodo
	 * @param comentarios
	 */
	public FotoVistoria(long cdImovel, long cdVistoria, String cdFoto, String comodo, String tpComodo, String comentarios) {
		super();
		this.cdImovel = cdImovel;
		this.cdVistoria = cdVistoria;
		this.cdFoto = cdFoto;
		this.comodo = comodo;
		this.tpComodo = tpComodo;
		this.comentarios = comentarios;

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
	 * @return String
	 */
	public String getCdFoto() {
		return cdFoto;
	}

	/**
	 * @param cdFoto
	 */
	public void setCdFoto(String cdFoto) {
		this.cdFoto = cdFoto;
	}
	
	/**
	 * @return String
	 */
	public String getComodo() {
		return comodo;
	}

	/**
	 * @param comodo
	 */
	public void setComodo(String comodo) {
		this.comodo = comodo;
	}

	/**
	 * @return String
	 */
	public String getTpComodo() {
		return tpComodo;
	}

	/**
	 * @param tpComodo
	 */
	public void setTpComodo(String tpComodo) {
		this.tpComodo = tpComodo;
	}

	/**
	 * @return String
	 */
	public String getComentarios() {
		return comentarios;
	}

	/**
	 * @param comentarios
	 */
	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}

	/**
	 * @return String
	 */
	public String getFotoUrl() {
		return fotoUrl;
	}

	/**
	 * @param fotoUrl
	 */
	public void setFotoUrl(String fotoUrl) {
		this.fotoUrl = fotoUrl;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getFoto() {
		return foto;
	}

	/**
	 * @param foto
	 */
	public void setFoto(byte[] foto) {
		this.foto = foto;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		// foto prints as the array reference, not its bytes.
		return "FotoVistoria [cdImovel=" + cdImovel + ", cdVistoria="
				+ cdVistoria + ", cdFoto=" + cdFoto + ", comodo=" + comodo + ", tpComodo=" + tpComodo
				+ ", comentarios=" + comentarios + ", fotoUrl=" + fotoUrl
				+ ", foto=" + foto + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		
		// Absent keys keep the previous values. The codes are parsed as int and then widened to
		// long, so non-digit text or a value past the int range such as "3000000000" throws
		// NumberFormatException.
		if (values.containsKey("codigo_imovel")) {
			setCdImovel(Integer.parseInt(values.get("codigo_imovel").trim()));
		}
		if (values.containsKey("id_vistoria")) {
			setCdVistoria(Integer.parseInt(values.get("id_vistoria").trim()));
		}
		if (values.containsKey("codigo_foto")) {
			// The text fields below are stored without trimming, whitespace included.
			setCdFoto(values.get("codigo_foto"));
		}
		if (values.containsKey("comodo")) {
			setComodo(values.get("comodo"));
		}
		if (values.containsKey("tipo_comodo")) {
			setTpComodo(values.get("tipo_comodo"));
		}
		if (values.containsKey("comentarios")) {
			setComentarios(values.get("comentarios"));
		}
		
	}

}
