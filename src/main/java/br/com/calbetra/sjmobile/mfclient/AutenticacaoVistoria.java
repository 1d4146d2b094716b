/*
 * Holds the result of a user authentication for the inspection module: a validity flag, a user
 * name and a token. It is filled either through the constructor or by readPropertyValues, which
 * copies only the keys present in a string map and leaves the other fields as they were.
 */
package br.com.calbetra.sjmobile.mfclient;

import br.com.calbetra.sjmobile.utils.Functions;

import java.util.Map;

/**
 * Classe utilizada para autenticação do usuário no módulo vistoria
 */
public class AutenticacaoVistoria implements PropertyValuesReader{
	private boolean valido;
	private String nomeUsuario;
	private String token;
	
	/**
	 * Construtor vazio
	 */
	public AutenticacaoVistoria(){}
	
	/**
	 * Construtor com parâmetros
	 */
	public AutenticacaoVistoria(boolean valido, String nomeUsuario,String token){
		super();
		this.valido = valido;
		this.nomeUsuario = nomeUsuario;
		this.token = token;
	}
	/**
	 * Retorna se a autenticação é válida
	 * @return
	 */
	public boolean isValido() {
		return valido;
	}
	/**
	 * Atualiza a autenticação válida
	 * @param valido
	 */
	public void setValido(boolean valido) {
		this.valido = valido;
	}
	/**
	 * @return String
	 */
	public String getNomeUsuario() {
		return nomeUsuario;
	}
	/**
	 * @param nomeUsuario
	 */
	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	@Override
	public String toString() {
		return "VistoriaAutenticação [valido=" + valido + ", nomeUsuario="
				+ nomeUsuario + ", token=" + token + "]";
	}
	
	@Override
	public void readPropertyValues(Map<String, String> values) {
		// Only the text "1", after trimming, marks the authentication as valid; "0", "true" or an
		// empty value give false.
		if (values.containsKey("valido")) {
			setValido(values.get("valido").trim()
					.equalsIgnoreCase("1"));
		}
		if (values.containsKey("nome_usuario")) {
			setNomeUsuario(
					Functions.capitalizeSentence(values.get("nome_usuario")));
		}
		// A missing key keeps the earlier token, while a key present with a null value throws
		// NullPointerException on trim.
		if (values.containsKey("token")) {
			setToken(values.get("token").trim());
		}		
	}
}
