/*
 * Holds shared string and int constants for the mobile client: application and mobile IDs, service
 * names, operation codes, ranking aspects, interactivity features, the services base URL and ID
 * parameter keys. Nothing here is computed, and callers read the fields directly.
 */
package br.com.calbetra.mobileframework.sdk.util.mfclient;

public class MFConstants {
	
	// Mobile Framework Application Constants
	public static final String MF_APPLICATOIN_ID = "1";
	public static final String MF_MOBILE_ID = "android-1";
	
	// Mobile Framework Services Constants
	public static final String MF_SERVICE_RECEITAS = "receitas";
	public static final String MF_SERVICE_ESTABELECIMENTO = "estabelecimentos";
	public static final String MF_SERVICE_MATERIAS = "materias";
	
	// Mobile Framework Operation Constants
	public static final String MF_OPERATION_SELECT = "SELECT";
	public static final String MF_OPERATION_UPDATE = "UPDATE";
	public static final String MF_OPERATION_INSERT = "INSERT";
	public static final String MF_OPERATION_DELETE = "DELETE";
	public static final String MF_OPERATION_REPLY = "REPLY";
	/**
	 * Operation codes are upper-case text, and this field's value "SELECTTOP" differs from its
	 * name, so code matching on text must use the value.
	 */
	public static final String MF_OPERATION_TOPTEN = "SELECTTOP";
	
	// Mobile Framework Aspect Constants
	public static final int MF_RANKING_ASPECT_ATENDIMENTO = 1;
	/**
	 * Ranking aspect codes run from 1 to 5 without gaps, one distinct int per aspect.
	 */
	public static final int MF_RANKING_ASPECT_PRECO = 2;
	public static final int MF_RANKING_ASPECT_RELEVANCIA = 3;
	public static final int MF_RANKING_ASPECT_FACILIDADE = 4;
	public static final int MF_RANKING_ASPECT_SABOR = 5;
	
	// Mobile Framework Interactivity Servers Constants
	public static final String MF_FEATURE_FAVORITE = "favorite";
	public static final String MF_FEATURE_COMMENT = "comment";
	public static final String MF_FEATURE_RANKING = "ranking";
	
	// Mobile Framework Parameters for Services Constants
	public static final String MF_URL_SERVICES_BASE = 
			"http://203.0.113.10:8080/mobileframework_dev/rest/service";
	
	// Mobile Framework Services Parameters Constants
	public static final String RECEITA_ID = "id";
	/**
	 * All three ID keys hold the same value "id", so they cannot be told apart by value.
	 */
	public static final String ESTABELECIMENTO_ID = "id";
	public static final String MATERIA_ID = "id";

}
