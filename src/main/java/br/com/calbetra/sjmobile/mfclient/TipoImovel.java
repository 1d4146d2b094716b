/*
 * Holds a property type that is filled from a string map: readPropertyValues trims the "codigo"
 * value into the numeric id and the "nome" value into the name, and the getters and toString
 * expose them afterwards.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa a entidade Tipo de Imovel
 */
public class TipoImovel implements PropertyValuesReader {

	private long id;
	private String nome;

	/**
	 * TipoImovel construtor vazio
	 */
	public TipoImovel() {
		super();
	}

	/**
	 * @return long
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return String
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @param nome
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		return "TipoImovel [id=" + id + ", nome=" + nome + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		if (values.containsKey("codigo")) {
			// Only outer spaces are tolerated, so " 12 " gives 12; any other non-digit text makes
			// Long.parseLong throw NumberFormatException, and nome is then not read in this call.
			setId(Long.parseLong(values.get("codigo").trim()));
		}
		if (values.containsKey("nome")) {
			setNome(values.get("nome").trim());
		}
	}

}
