/*
 * Store entity with a name, an address and a business phone. Each is copied from one result row
 * and trimmed; a column missing from the row leaves its field null on a fresh instance.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Classe que representa a entidade Loja
 */
public class Loja implements PropertyValuesReader {

	private String nome;
	private String endereco;
	/**
	 * Phone kept as text, so any formatting in the received value is kept.
	 */
	private String telefoneComercial;

	/**
	 * Loja construtor vazio
	 */
	public Loja() {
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
	public String getEndereco() {
		return endereco;
	}

	/**
	 * @param endereco
	 */
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * @return String
	 */
	public String getTelefoneComercial() {
		return telefoneComercial;
	}

	/**
	 * @param telefoneComercial
	 */
	public void setTelefoneComercial(String telefoneComercial) {
		this.telefoneComercial = telefoneComercial;
	}

	/**
	 * Método sobrescrito que retorna a instancia desta classe em formato texto
	 */
	@Override
	public String toString() {
		// Includes all three fields, phone included.
		return "Loja [nome=" + nome + ", endereco=" + endereco + ", telefoneComercial=" + telefoneComercial + "]";
	}

	/**
	 * Método sobrescrito que faz a leitura dos valores de determinado mapa.
	 */
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Absent keys keep the previous values.
		if (values.containsKey("nome")) {
			setNome(values.get("nome").trim());
		}
		if (values.containsKey("endereco")) {
			setEndereco(values.get("endereco").trim());
		}
		if (values.containsKey("telefone_comercial")) {
			// Read from the telefone_comercial column, the only key here whose name differs from
			// its field's name.
			setTelefoneComercial(values.get("telefone_comercial").trim());
		}
	}

}
