/*
 * A static client that performs comment, favorite and ranking operations for estabelecimentos,
 * receitas and materias over HTTP GET. Each public operation puts its arguments into a parameter
 * map and builds a query URL through generateUrl from a service path, a feature name and an action
 * name. It then fetches the body with processeService and reads the XML into a result bean,
 * usually through parserProcessResult. Most operations catch any Throwable and return a bean typed
 * Exception that carries the message, instead of throwing. deleteRanking and processeService let
 * failures propagate.
 */
package br.com.calbetra.mobileframework.sdk.util.mfclient;

import br.com.calbetra.mobileframework.sdk.bean.ComentarioBean;
import br.com.calbetra.mobileframework.sdk.bean.mfclient.MFServiceResultBean;
import br.com.calbetra.mobileframework.sdk.bean.mfclient.MFServiceResultTopTenBean;
import br.com.calbetra.mobileframework.sdk.bean.mfclient.MFServiceResultType;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Every member is static and no instance is needed. Each request creates its own HTTP client and
 * XStream, so calls share no connection or parser state.
 */
public class MFService {
	// Base address of the services; the system property "mf.baseUrl" overrides it
	private static final String baseURL = System.getProperty("mf.baseUrl", MFConstants.MF_URL_SERVICES_BASE);

	/**
	 * Sent as the applicationId query pair in every URL, and also embedded in MOBILE_ID, which
	 * therefore reads android-1.
	 */
	private static final String APPLICATION_ID = "1";

	//Mobile device identifier from specific environment
	private static final String MOBILE_ID = "android-" + APPLICATION_ID;

	/**
	 * These are public, process-wide, mutable maps keyed by String, and LinkedHashMap iterates
	 * them in insertion order. The five maps in this group hold Integer values.
	 */
	public static final Map<String, Integer> receitaRankingSaborValue = new LinkedHashMap<String, Integer>();
	public static final Map<String, Integer> receitaRankingFacilidadeValue = new LinkedHashMap<String, Integer>();
	public static final Map<String, Integer> materiaRankingValue = new LinkedHashMap<String, Integer>();
	public static final Map<String, Integer> estabelecimentoRankingAtendimentoValue = new LinkedHashMap<String, Integer>();
	public static final Map<String, Integer> estabelecimentoRankingPrecoValue = new LinkedHashMap<String, Integer>();

	/**
	 * Long-valued ranking maps, shared and mutable in the same way as the Integer maps above.
	 */
	public static final Map<String, Long> receitaRankingSabor = new LinkedHashMap<String, Long>();
	public static final Map<String, Long> receitaRankingFacilidade = new LinkedHashMap<String, Long>();
	public static final Map<String, Long> materiaRanking = new LinkedHashMap<String, Long>();
	public static final Map<String, Long> estabelecimentoRankingAtendimento = new LinkedHashMap<String, Long>();
	public static final Map<String, Long> estabelecimentoRankingPreco = new LinkedHashMap<String, Long>();
	
	public static final Map<String, Long> materiaFavorite = new LinkedHashMap<String, Long>();

	public static final Map<String, Long> estabelecimentoFavorite = new LinkedHashMap<String, Long>();

	/**
	 * Unlike the neighbouring maps, each key here maps to a whole list of ComentarioBean objects.
	 */
	public static final Map<String, List<ComentarioBean>> estabelecimentoComment = new LinkedHashMap<String, List<ComentarioBean>>();
	public static final Map<String, List<ComentarioBean>> receitaComment = new LinkedHashMap<String, List<ComentarioBean>>();

	public static final Map<String, Long> estabelecimentoCommentReply = new LinkedHashMap<String, Long>();

	public static final Map<String, Long> estabelecimentoComentario = new LinkedHashMap<String, Long>();

	public static final Map<String, Long> receitaFavorite = new LinkedHashMap<String, Long>();

	/**
	 * Sends a DELETE action on the comment feature under the given service path, then parses the
	 * XML reply. A network, URL or parse failure comes back as a bean typed Exception that holds
	 * the throwable's message.
	 */
	public static MFServiceResultBean deleteComment(String commentId, String entityIdentification, String service) {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>(1);
		String target = "";
		// target is the empty string, so this test is false for every input and the else branch
		// always runs. Only commentId is sent, and entityIdentification does not affect the
		// request.
		if (target!=null && !"".equals(target) && entityIdentification!=null && !"".equals(entityIdentification)) {
			parameters.put("target", target);
			parameters.put("id", entityIdentification);
		} else {
			parameters.put("commentId", commentId);
		}
		// The bean is created before the call so the catch block has something to mark. On success
		// it is replaced by the parsed bean.
		MFServiceResultBean result = new MFServiceResultBean();
		// Example for commentId 9 and service receitas:
		// baseURL/receitas?applicationId=1&mobileId=android-1&feature=comment&action=DELETE&commentId=9.
		String url = generateUrl(service, "comment", "DELETE", parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Same flow as deleteComment, but with feature favorite and a favoriteId parameter.
	 */
	public static MFServiceResultBean deleteFavorite(String favoritoId, String entityIdentification, String service) {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>(1);
		String target = "";
		// target is empty here as well, so only favoriteId reaches the URL, whatever
		// entityIdentification holds.
		if (target!=null && !"".equals(target) && entityIdentification!=null && !"".equals(entityIdentification)) {
			parameters.put("target", target);
			parameters.put("id", entityIdentification);
		} else {
			parameters.put("favoriteId", favoritoId);
		}
		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl(service, "favorite", "DELETE", parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * This operation does not catch, so network and parse failures reach the caller as Throwable.
	 * The float evaluation is sent in String.valueOf form, so 4 becomes 4.0.
	 */
	public static MFServiceResultBean deleteRanking(float evaluation, long idEstabelecimento) throws Throwable {
	LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>(1);
		parameters.put("evaluation", String.valueOf(evaluation));
		// The long-id overload puts the id pair last, e.g. ...&action=DELETE&evaluation=4.0&id=12
		// for establishment 12.
		String url = generateUrl("estabelecimentos", "ranking", "DELETE", "id",
				idEstabelecimento, parameters);

		String xml = processeService(url);

		return parserProcessResult(xml);
	}
	
	/**
	 * Deletes the ranking rankingId of materia idMateria. With a single map entry, HashMap
	 * ordering cannot change the URL.
	 */
	public static MFServiceResultBean deleteRankingMaterias(long rankingId, long idMateria) {
		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameters = new HashMap<String, String>(1);
		parameters.put("rankingId", String.valueOf(rankingId));
		String url = generateUrl("materias", "ranking", "DELETE", "id",
				idMateria, parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Receitas counterpart of deleteRankingMaterias; it differs only in the service path.
	 */
	public static MFServiceResultBean deleteRankingReceitas(long rankingId, long idReceita) {
		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameters = new HashMap<String, String>(1);
		parameters.put("rankingId", String.valueOf(rankingId));
		String url = generateUrl("receitas", "ranking", "DELETE", "id",
				idReceita, parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * 
	 * @param service
	 *            service path
	 * @param feature
	 *            requested feature
	 * @param action
	 *            action on the feature
	 * @param parameters
	 *            optional parameters
	 * @return Complete URL
	 */
	private static String generateUrl(String service, String feature,
			String action, Map<String, String> parameters) {
		// Every fixed or mapped pair is followed by '&', so the final deleteCharAt removes exactly
		// one trailing separator. Values are appended as given, so callers must encode any text
		// with reserved characters. Parameter order follows the map's iteration order, which is
		// insertion order only for a LinkedHashMap.
		StringBuilder sb = new StringBuilder(1);
		sb.append(baseURL).append("/");
		sb.append(service).append("?");
		sb.append("applicationId=").append(APPLICATION_ID).append("&");
		sb.append("mobileId=").append(MOBILE_ID).append("&");
		sb.append("feature=").append(feature).append("&");
		sb.append("action=").append(action).append("&");
		
		// A null map adds nothing, and the URL then ends with the action pair once the trailing
		// '&' is stripped.
		if (parameters != null) {
			for (Map.Entry<String, String> entries : parameters.entrySet()) {
				sb.append(entries.getKey()).append("=")
						.append(entries.getValue()).append("&");
			}
		}
		return sb.deleteCharAt(sb.length() - 1).toString();
	}

	/**
	 * Converts the numeric id with String.valueOf and delegates. When idName is null, the string
	 * form is built but never written to the URL.
	 */
	private static String generateUrl(String service, String feature,
			String action, String idName, long id, Map<String, String> parameters) {
		return generateUrl(service, feature, action, idName, String.valueOf(id), parameters);
	}

	private static String generateUrl(String service, String feature,
			String action, String idName, String id, Map<String, String> parameters) {
		// Builds the same prefix and parameter pairs as the four-argument form, then places the id
		// pair last with no '&' after it.
		StringBuilder sb = new StringBuilder(1);
		sb.append(baseURL).append("/");
		sb.append(service).append("?");
		sb.append("applicationId=").append(APPLICATION_ID).append("&");
		sb.append("mobileId=").append(MOBILE_ID).append("&");
		sb.append("feature=").append(feature).append("&");
		sb.append("action=").append(action).append("&");
		if (parameters != null) {
			for (Map.Entry<String, String> entries : parameters.entrySet()) {
				sb.append(entries.getKey()).append("=")
						.append(entries.getValue()).append("&");
			}
		}
		// SELECTTOP requests never get an id pair, even if idName is given. For INSERT with idName
		// id and id 42, the URL ends ...&action=INSERT&id=42.
		if (!"SELECTTOP".equalsIgnoreCase(action)) {
			if (idName != null) {
				sb.append(idName).append("=").append(id);
			}
		}

		// Without an id field the trailing '&' is dropped
		return idName != null ? sb.toString() : sb.deleteCharAt(sb.length() - 1).toString();
	}

	/**
	 * Maps the feature code to a SELECTTOP query on estabelecimentos that carries the top count.
	 * Code 0 selects favorite, 1 selects ranking with the atendimento aspect, 2 selects comment,
	 * and 3 selects ranking with the preco aspect. Any other code leaves url empty, so new URL("")
	 * in processeService throws and the bean comes back typed Exception.
	 */
	public static MFServiceResultTopTenBean getTopTen(long top, long feature) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		parameter.put("top", String.valueOf(top));
		String url = "";

		if (feature == 0L) {
			url = generateUrl("estabelecimentos", "favorite", "SELECTTOP",
					null, null, parameter);
		} else if (feature == 2L) {
			url = generateUrl("estabelecimentos", "comment", "SELECTTOP", null,
					null, parameter);
		} else if (feature == 3L) {
			// aspectId goes into the same map as top, so both pairs appear in the query in HashMap
			// order.
			parameter.put("aspectId", String.valueOf(MFConstants.MF_RANKING_ASPECT_PRECO));
			url = generateUrl("estabelecimentos", "ranking", "SELECTTOP", null,
					null, parameter);
		} else if (feature == 1L) {
			parameter.put("aspectId", String.valueOf(MFConstants.MF_RANKING_ASPECT_ATENDIMENTO));
			url = generateUrl("estabelecimentos", "ranking", "SELECTTOP", null,
					null, parameter);
		}

		MFServiceResultTopTenBean resultBean = new MFServiceResultTopTenBean();
		try {
			String xml = processeService(url);
			
			// The reply is read straight into MFServiceResultTopTenBean under the Result alias,
			// bypassing parserProcessResult, so its type is not normalised into OK, Error or
			// Exception.
			XStream xStream = createXStream();
			xStream.alias("Result", MFServiceResultTopTenBean.class);
			
			resultBean = (MFServiceResultTopTenBean) xStream.fromXML(xml);
			
		} catch (Throwable e) {
			resultBean.setType(MFServiceResultType.Exception);
			resultBean.getMessages().add(e.getMessage());
		}

		return resultBean;
	}
	
	/**
	 * Percent-encodes the comment as UTF-8 before it enters the URL, because generateUrl encodes
	 * nothing. If encoding throws, the Exception mark set below lasts only until result is
	 * reassigned by a request that completes.
	 */
	public static MFServiceResultBean insertCommentEstabelecimento(String id,
			String comment) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		MFServiceResultBean result = new MFServiceResultBean();
		try {
			comment = URLEncoder.encode(comment, "UTF-8");
		} catch (Exception e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		parameter.put("comment", String.valueOf(comment));

		// Example: id 15 with comment "bom dia" gives
		// ...&feature=comment&action=INSERT&comment=bom+dia&id=15, since URLEncoder writes a space
		// as '+'.
		String url = generateUrl("estabelecimentos", "comment", "INSERT", "id",
				id, parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		return result;
	}

	/**
	 * Same steps as insertCommentEstabelecimento, sent to the receitas service path.
	 */
	public static MFServiceResultBean insertCommentReceita(String id,
			String comment) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		MFServiceResultBean result = new MFServiceResultBean();
		try {
			comment = URLEncoder.encode(comment, "UTF-8");
		} catch (Exception e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		parameter.put("comment", String.valueOf(comment));
		String url = generateUrl("receitas", "comment", "INSERT", "id", id,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		return result;
	}

	/**
	 * No map is passed, so the URL ends with the id pair, e.g.
	 * ...&feature=favorite&action=INSERT&id=7. The String id is appended without encoding.
	 */
	public static MFServiceResultBean insertFavoriteEstabelecimento(
			String estabelecimentoId) {
		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl("estabelecimentos", "favorite", "INSERT", "id",
				estabelecimentoId, null);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;

	}

	/**
	 * Long-id variant for materias, with the same request shape and error handling as
	 * insertFavoriteEstabelecimento.
	 */
	public static MFServiceResultBean insertFavoriteMaterias(
			long idMaterias) {

		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl("materias", "favorite", "INSERT", "id",
				idMaterias, null);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;

	}

	/**
	 * Receitas variant of the favorite insert; the long id is turned into text by the overload.
	 */
	public static MFServiceResultBean insertFavoriteReceitas(
			long idReceita) {

		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl("receitas", "favorite", "INSERT", "id",
				idReceita, null);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;

	}

	/**
	 * aspectId and evaluation are sent as integers, both ahead of the id pair. Their order
	 * relative to each other depends on the HashMap.
	 */
	public static MFServiceResultBean insertRankingEstabelecimento(
			long estabelecimentoId, int aspectId, int evaluation) {
		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameter = new HashMap<String, String>(2);
		parameter.put("aspectId", String.valueOf(aspectId));
		parameter.put("evaluation", String.valueOf(evaluation));

		String url = generateUrl("estabelecimentos", "ranking", "INSERT", "id", estabelecimentoId,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Materias counterpart of insertRankingEstabelecimento, with the same parameters and error
	 * handling.
	 */
	public static MFServiceResultBean insertRankingMaterias(long materiaId,
			int aspectId, int evaluation) {
		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameter = new HashMap<String, String>(2);
		parameter.put("aspectId", String.valueOf(aspectId));
		parameter.put("evaluation", String.valueOf(evaluation));

		String url = generateUrl("materias", "ranking", "INSERT", "id", materiaId,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Receitas counterpart of the ranking insert.
	 */
	public static MFServiceResultBean insertRankingReceitas(long receitaId,
			int aspectId, int evaluation) {

		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameter = new HashMap<String, String>(2);
		parameter.put("aspectId", String.valueOf(aspectId));
		parameter.put("evaluation", String.valueOf(evaluation));

		String url = generateUrl("receitas", "ranking", "INSERT", "id", receitaId,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Starts from a deny-all type policy, then opens only null, primitives, String, Date, any
	 * Collection or Map type, and classes under the bean package. XML that names any other class
	 * makes fromXML throw, and the public callers' catch blocks turn that into an Exception bean.
	 * A new instance per parse keeps each method's Result alias from affecting the other bean
	 * type.
	 */
	private static XStream createXStream() {
		XStream xStream = new XStream();
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { String.class, Date.class });
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypeHierarchy(Map.class);
		xStream.allowTypesByWildcard(new String[] { "br.com.calbetra.mobileframework.sdk.bean.**" });
		return xStream;
	}

	private static MFServiceResultBean parserProcessResult(String serviceResponse) {
		XStream xStream = createXStream();
		xStream.alias("Result", MFServiceResultBean.class);
		xStream.aliasType("type", MFServiceResultType.class);
		xStream.aliasField("type", MFServiceResultType.class, "type");

		// A root element other than Result, or a disallowed type, makes fromXML throw out of this
		// method.
		MFServiceResultBean resultBean = (MFServiceResultBean) xStream
				.fromXML(serviceResponse);
		
		// The result type is derived from the parsed type element, not from the whole response text
		String typeName = String.valueOf(resultBean.getType()).toLowerCase();
		// Matching is by substring on the lower-cased name, tested in the order ok, error,
		// exception, so ERROR becomes Error. A missing type yields the string null, which matches
		// none of them and falls through to the last branch, so it is reported as OK.
		if (typeName.contains("ok")) {
			resultBean.setType(MFServiceResultType.OK);
		} else if (typeName.contains("error")){
			resultBean.setType(MFServiceResultType.Error);
		} else if (typeName.contains("exception")){
			resultBean.setType(MFServiceResultType.Exception);
		} else {
			resultBean.setType(MFServiceResultType.OK);
		}

		return resultBean;
	}

	/**
	 * Replies to comment commentId on establishment id. commentReplyId and the UTF-8 encoded text
	 * go in the map, the REPLY action is used, and the id pair closes the URL.
	 */
	public static MFServiceResultBean replyCommentEstabelecimento(long commentId,
			long id, String text) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		parameter.put("commentReplyId", String.valueOf(commentId));

		MFServiceResultBean result = new MFServiceResultBean();
		
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		
		parameter.put("comment", String.valueOf(text));

		String url = generateUrl("estabelecimentos", "comment", "REPLY", "id",
				id, parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		return result;
	}

	/**
	 * Receitas counterpart of replyCommentEstabelecimento, with identical parameters and encoding.
	 */
	public static MFServiceResultBean replyCommentReceita(long commentId,
			long id, String text) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		parameter.put("commentReplyId", String.valueOf(commentId));
		
		MFServiceResultBean result = new MFServiceResultBean();
		
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		
		parameter.put("comment", String.valueOf(text));

		String url = generateUrl("receitas", "comment", "REPLY", "id", id,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		return result;
	}

	/**
	 * Issues a SELECT action on the comment feature under the caller's service path. As in the
	 * delete methods, the empty target means only commentId is sent.
	 */
	public static MFServiceResultBean selectComment(String commentId, String entityIdentification, String service) {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>(1);
		String target = "";
		if (target!=null && !"".equals(target) && entityIdentification!=null && !"".equals(entityIdentification)) {
			parameters.put("target", target);
			parameters.put("id", entityIdentification);
		} else {
			parameters.put("commentId", commentId);
		}
		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl(service, "comment", "SELECT", parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * SELECT on the favorite feature. Only favoriteId is sent, because target is empty.
	 */
	public static MFServiceResultBean selectFavorite(String favoritoId, String entityIdentification, String service) {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>(1);
		String target = "";
		if (target!=null && !"".equals(target) && entityIdentification!=null && !"".equals(entityIdentification)) {
			parameters.put("target", target);
			parameters.put("id", entityIdentification);
		} else {
			parameters.put("favoriteId", favoritoId);
		}
		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl(service, "favorite", "SELECT", parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * SELECT on the ranking feature. Only rankingId is sent, because target is empty.
	 */
	public static MFServiceResultBean selectRanking(String rankingId, String entityIdentification, String service) {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>(1);
		String target = "";
		if (target!=null && !"".equals(target) && entityIdentification!=null && !"".equals(entityIdentification)) {
			parameters.put("target", target);
			parameters.put("id", entityIdentification);
		} else {
			parameters.put("rankingId", rankingId);
		}
		MFServiceResultBean result = new MFServiceResultBean();
		String url = generateUrl(service, "ranking", "SELECT", parameters);
		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * The comment is addressed only by the commentId parameter. With idName null, no id pair is
	 * added and the trailing '&' is stripped.
	 */
	public static MFServiceResultBean updateCommentEstabelecimento(
			long commentId, String comment) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		MFServiceResultBean result = new MFServiceResultBean();
		try {
			comment = URLEncoder.encode(comment, "UTF-8");
		} catch (Exception e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		parameter.put("comment", String.valueOf(comment));
		parameter.put("commentId", String.valueOf(commentId));

		String url = generateUrl("estabelecimentos", "comment", "UPDATE", null,
				null, parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		return result;
	}

	/**
	 * Receitas counterpart of updateCommentEstabelecimento; commentId and the encoded text are the
	 * only pairs after the action.
	 */
	public static MFServiceResultBean updateCommentReceita(long commentId,
			String comment) {
		Map<String, String> parameter = new HashMap<String, String>(1);
		MFServiceResultBean result = new MFServiceResultBean();
		try {
			comment = URLEncoder.encode(comment, "UTF-8");
		} catch (Exception e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		
		parameter.put("comment", String.valueOf(comment));
		parameter.put("commentId", String.valueOf(commentId));

		String url = generateUrl("receitas", "comment", "UPDATE", null, null,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}

		return result;
	}

	/**
	 * idName is null, so estabelecimentoId is converted but not written to the URL, and the
	 * request carries only rankingId and evaluation. The float evaluation appears as
	 * String.valueOf renders it, e.g. 4.0.
	 */
	public static MFServiceResultBean updateRankingEstabelecimento(
			long estabelecimentoId, long rankingId, float evaluation) {

		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameter = new HashMap<String, String>(2);
		parameter.put("rankingId", String.valueOf(rankingId));
		parameter.put("evaluation", String.valueOf(evaluation));

		String url = generateUrl("estabelecimentos", "ranking", "UPDATE", null,
				estabelecimentoId, parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;

	}

	/**
	 * Same null idName handling as updateRankingEstabelecimento, so materiaId does not appear in
	 * the query. Here evaluation is an int, e.g. 4.
	 */
	public static MFServiceResultBean updateRankingMaterias(long materiaId,
			long rankingId, int evaluation) {

		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameter = new HashMap<String, String>(2);
		parameter.put("rankingId", String.valueOf(rankingId));
		parameter.put("evaluation", String.valueOf(evaluation));

		String url = generateUrl("materias", "ranking", "UPDATE", null, materiaId,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Receitas counterpart; receitaId is likewise left out of the URL, because idName is null.
	 */
	public static MFServiceResultBean updateRankingReceitas(long receitaId,
			long rankingId, int evaluation) {
		MFServiceResultBean result = new MFServiceResultBean();
		Map<String, String> parameter = new HashMap<String, String>(2);
		parameter.put("rankingId", String.valueOf(rankingId));
		parameter.put("evaluation", String.valueOf(evaluation));

		String url = generateUrl("receitas", "ranking", "UPDATE", null, receitaId,
				parameter);

		try {
			String xml = processeService(url);
			result = parserProcessResult(xml);
		} catch (Throwable e) {
			result.setType(MFServiceResultType.Exception);
			result.getMessages().add(e.getMessage());
		}
		return result;
	}

	/**
	 * Performs an HTTP GET and returns the body as text. Any exception from parsing the URL,
	 * executing the request or reading is thrown to the caller. Every line read gets the platform
	 * line separator appended, so line endings are replaced and the text always ends with one
	 * separator.
	 */
	public static String processeService(String wsURL) throws Throwable {
		BufferedReader in = null;
		try {

			// The parameters are already URL-encoded, so the URL is taken as it is: the
			// multi-argument URI constructor would quote each '%' again.
			URL url = new URL(wsURL);
			URI mfServiceURI = url.toURI();

			// A fresh DefaultHttpClient is used per call. The body is decoded with the platform
			// default charset, since InputStreamReader is given none.
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet();
			mHttpGet.setURI(mfServiceURI);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			in = new BufferedReader(new InputStreamReader(mHttpResponse
					.getEntity().getContent()));

			StringBuilder sb = new StringBuilder();
			String line = null;
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			return sb.toString();
		} finally {
			// The finally block closes the reader again after the explicit close. It also closes
			// the stream when reading throws before that point.
			if (in != null) {
				in.close();
			}
		}

	}

}
