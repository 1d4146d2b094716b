package br.com.calbetra.sjmobile.mfclient;

/**
 * Classe que representa uma faixa de area: lida como a faixa de valor (nome, valor_inicial e
 * valor_final)
 */
public class Area extends Valor {

}
