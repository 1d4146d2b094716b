/*
 * Holds one rent range as three strings, a label plus start and end values; readPropertyValues
 * copies each of the "nome", "valor_inicial" and "valor_final" entries present in a map, trimmed,
 * into the matching field, and the getters hand them out.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa uma faixa de valores de aluguel
 */
public class Valor implements PropertyValuesReader {

	private String nome;
	/**
	 * Kept as text, so no number parsing or check happens here; " 1000 " is stored as "1000".
	 */
	private String valorInicial;
	private String valorFinal;

	/**
	 * Valor construtor vazio
	 */
	public Valor() {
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
	 * @return String
	 */
	public String getValorInicial() {
		return valorInicial;
	}

	/**
	 * @param valorInicial
	 */
	public void setValorInicial(String valorInicial) {
		this.valorInicial = valorInicial;
	}

	/**
	 * @return String
	 */
	public String getValorFinal() {
		return valorFinal;
	}

	/**
	 * @param valorFinal
	 */
	public void setValorFinal(String valorFinal) {
		this.valorFinal = valorFinal;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		return "Valor [nome=" + nome + ", valorInicial=" + valorInicial + ", valorFinal=" + valorFinal + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values, so the "any" entry, which has no value, keeps
		// null and sends no filter. The values are passed on to the search unchanged.
		if (values.containsKey("nome")) {
			setNome(values.get("nome").trim());
		}
		if (values.containsKey("valor_inicial")) {
			setValorInicial(values.get("valor_inicial").trim());
		}
		if (values.containsKey("valor_final")) {
			// Each bound is read on its own, so a map with only valor_inicial leaves valorFinal
			// null.
			setValorFinal(values.get("valor_final").trim());
		}
	}

}
