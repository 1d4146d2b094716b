/*
 * Gives fixed string names to entity types and, in the nested Imovel class, to the entity name and
 * field names of the imovel entity, so other code can use constants instead of repeating literals.
 */
package br.com.calbetra.sjmobile.mf;

public class EntityTypes {
	
	public static final String IMOVEL = "imovel";
	public static final String BAIRRO = "bairro";
	public static final String CIDADE = "cidade";
	public static final String FINALIDADE = "finalidade";
	public static final String LOJA = "loja";
	public static final String FAIXA_AREA = "faixaarea";
	public static final String FAIXA_VALOR = "faixavalor";
	public static final String IMOVEL_QUANTIDADE_DE_IMAGENS = "qtd_imagem_imovel";
	public static final String CARACTERISTICA = "caracteristica";
	public static final String FAIXA_NUMERO_DE_QUARTOS = "faixanumeroquartos";
	public static final String FAIXA_NUMERO_DE_VAGAS = "faixanumerovagas";
	public static final String CARACTERISTICA_IMOVEL = "caracteristica_imovel";
	public static final String TIPO_IMOVEL = "tipo_imovel";
	public static final String FOTO_VISTORIA = "foto_vistoria";
	public static final String VISTORIA = "vistoria";
	public static final String IMOVEL_VISTORIA = "imovel_vistoria";
	/**
	 * The value of this constant does not match its name, so code that searches for the text has
	 * to look for the value, not the name.
	 */
	public static final String LOGIN_VISTORIA = "autenticacao";
	public static final String FINALIZA_VISTORIA_TEXTO = "finaliza_vistoria_texto";
	public static final String LOGIN_TEXTO = "login_texto";
	public static final String COMODO_VISTORIA = "comodo_vistoria";

	/**
	 * Imovel is an inner class, but its members are compile-time String constants, so they are
	 * read as EntityTypes.Imovel.CAMPO_CODIGO with no instance of either class.
	 */
	public class Imovel {
		/**
		 * This constant has the same value as the outer IMOVEL, but it is a separate constant, so
		 * changing one does not change the other.
		 */
		public static final String NOME_ENTIDADE = "imovel";
		public static final String CAMPO_CODIGO = "codigo";
		public static final String CAMPO_COMERCIAL = "comercial";
		public static final String CAMPO_RESIDENCIAL = "residencial";
		public static final String CAMPO_ALUGUEL_INICIAL = "aluguel_ini";
		public static final String CAMPO_ALUGUEL_FINAL = "aluguel_fim";
		public static final String CAMPO_AREA_INICIAL = "area_ini";
		public static final String CAMPO_AREA_FINAL = "area_fim";
		public static final String CAMPO_NOME_TIPO_IMOVEL = "nome_tipoimovel";
		public static final String CAMPO_QUANTIDADE_DE_QUARTOS = "qtd_quartos";
		public static final String CAMPO_QUANTIDADE_DE_VAGAS = "qtd_vagas";
		public static final String CAMPO_NOME_BAIRRO = "nome_bairro";
		public static final String CAMPO_NOME_CIDADE = "nome_cidade_igual";
	}
}
