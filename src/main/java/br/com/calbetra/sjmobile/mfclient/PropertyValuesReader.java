package br.com.calbetra.sjmobile.mfclient;

import java.util.Map;

/**
 * Contrato de métodos que as subclasses devem implementar para fazer a leitura de elemento em mapa
 */
public interface PropertyValuesReader {
	/**
	 * Faz a leitura dos valores de determinado mapa.
	 * @param values
	 */
	public void readPropertyValues(Map<String,String> values); 
}
