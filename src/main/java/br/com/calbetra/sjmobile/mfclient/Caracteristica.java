/*
 * Entity that pairs a text id with a name. Both are read from one result row by
 * readPropertyValues, and both are trimmed.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa a entidade Caracteristica
 */
public class Caracteristica implements PropertyValuesReader {

	private String id;
	private String nome;

	/**
	 * Caracteristica construtor vazio
	 */
	public Caracteristica() {
		super();
	}

	/**
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 */
	public void setId(String id) {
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
		// Lists the id first, so entries with the same name can be told apart.
		return "Caracteristica [id=" + id + ", nome=" + nome + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		// The id stays text: the search keeps the chosen ids as strings.
		if (values.containsKey("id_caracteristica")) {
			// For a row with id_caracteristica " 12 " the id becomes "12". A present key must have
			// a non-null value, because trim is called on it.
			setId(values.get("id_caracteristica").trim());
		}
		if (values.containsKey("nome")) {
			setNome(values.get("nome").trim());
		}
	}

}
