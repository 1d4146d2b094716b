/*
 * Room of an inspection. It holds only a name, which readPropertyValues takes from a result row
 * and trims.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa um comodo de uma vistoria
 */
public class ComodoVistoria implements PropertyValuesReader {

	private String nome;

	/**
	 * ComodoVistoria construtor vazio
	 */
	public ComodoVistoria() {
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
		return "ComodoVistoria [nome=" + nome + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		if (values.containsKey("nome")) {
			// A present nome key must have a non-null value, since trim is called on it.
			setNome(values.get("nome").trim());
		}
	}

}
