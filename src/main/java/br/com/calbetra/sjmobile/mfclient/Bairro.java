/*
 * Entity with a single name, filled from one result row by readPropertyValues. PostProcessor
 * creates one per row through the no-argument constructor.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa a entidade Bairro
 */
public class Bairro implements PropertyValuesReader {

	private String nome;

	/**
	 * Bairro construtor vazio
	 */
	public Bairro() {
		super();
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
		// Shows only the name, because that is the only field.
		return "Bairro [nome=" + nome + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		// The name is sent back as a filter value, so it is only trimmed, not capitalized.
		if (values.containsKey("nome")) {
			// The value must be non-null whenever the key is present, since trim is called on it:
			// " Centro " becomes "Centro".
			setNome(values.get("nome").trim());
		}
	}

}
