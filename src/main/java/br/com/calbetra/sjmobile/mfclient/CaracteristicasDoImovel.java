/*
 * Name and description of one characteristic of a property, read from a result row.
 * DivulgacaoImovel turns a list of these into the rows of its expandable list, with the name in
 * column 0 and the description in column 1.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa uma caracteristica de determinado imovel
 */
public class CaracteristicasDoImovel implements PropertyValuesReader {

	private String nome;
	private String descricao;

	/**
	 * CaracteristicasDoImovel construtor vazio
	 */
	public CaracteristicasDoImovel() {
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
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		return "CaracteristicasDoImovel [nome=" + nome + ", descricao=" + descricao + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		if (values.containsKey("nome")) {
			// Each present key needs a non-null value, since the text is trimmed before it is
			// stored: " Piscina " becomes "Piscina".
			setNome(values.get("nome").trim());
		}
		if (values.containsKey("descricao")) {
			setDescricao(values.get("descricao").trim());
		}
	}

}
