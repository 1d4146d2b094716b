package br.com.calbetra.sjmobile.mfclient;

/**
 * Classe que representa uma faixa de quantidade de vagas: lida como a faixa de quartos (nome e
 * valor_inicial)
 */
public class Vaga extends Quarto {

}
