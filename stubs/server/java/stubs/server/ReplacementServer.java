/*
 * Stand-in for the servers the app talks to, which can't be had here: the mobile framework REST service
 * (CRUD selects and the favourite/comment/ranking features that MFService calls), the inspection service
 * (the .ashx calls of SJVistoriaServiceProxy), the hosts of the property images and inspection photos, and
 * the place search read by LocalizacaoImovel and PlacesDataSource. It listens on 127.0.0.1:18080 and works
 * on the CSV files of stubs/server-data (relative to the working directory); changes stay in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The replacement server. start() is idempotent and returns once listening; reset() brings the data back to
 * the files' state. Refusals: IllegalStateException (HTTP 400, or an Error result for the features),
 * SecurityException for an unknown token (HTTP 403), NoSuchElementException (HTTP 404).
 */
public class ReplacementServer implements HttpHandler {

	private static final int PORTA = 18080;
	private static final String DADOS = "stubs/server-data";
	/**
	 * Prefix of the mobile framework calls; what follows is split on '/', so
	 * service/crud/select/entity is a select and any other shape goes to the features.
	 */
	private static final String MF = "/mobileframework/rest/service/";
	/** Imoveis per page of the imovel select; pagina 0 answers every match. */
	private static final int POR_PAGINA = 10;
	/**
	 * A value matching this sorts as a number in ordenar: "9" comes before "10", while "1e3" or ""
	 * fall back to text order.
	 */
	private static final String NUMERO = "-?[0-9]+(\\.[0-9]+)?";

	private static HttpServer server;
	/**
	 * Table name (CSV file name without .csv) -> its rows. The row maps are shared: filtrar and
	 * linha hand out the same maps, so a put on one changes the table until the next reset().
	 */
	private static Map<String, List<Map<String, String>>> tabelas;
	/** token -> cpf_cnpj of the logged user */
	private static Map<String, String> tokens;
	/** codigo_foto -> image bytes */
	private static Map<String, byte[]> fotos;

	public static synchronized void start() throws IOException {
		if (delegar("start") || server != null) {
			return;
		}
		// The tables must be loaded before the socket opens, since handle reads them on the first
		// request; a port already in use makes create throw.
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTA), 0);
		server.createContext("/", new ReplacementServer());
		server.start();
	}

	/**
	 * Reloads every CSV file of the data folder (first line: column names, ';' between fields). The photos of
	 * the file's inspections are solid-colour images.
	 */
	public static synchronized void reset() throws IOException {
		if (delegar("reset")) {
			return;
		}
		tabelas = new HashMap<String, List<Map<String, String>>>();
		// New token and photo maps mean every login made before reset() gets 403 or an empty
		// select afterwards.
		tokens = new HashMap<String, String>();
		fotos = new HashMap<String, byte[]>();
		// Only *.csv files are read, and a missing folder throws; each file becomes its own table,
		// so the directory order doesn't matter.
		DirectoryStream<Path> arquivos = Files.newDirectoryStream(Paths.get(DADOS), "*.csv");
		for (Path arquivo : arquivos) {
			List<String> linhas = Files.readAllLines(arquivo, StandardCharsets.UTF_8);
			// The header line is required: it gives the column names every row will carry.
			String[] colunas = linhas.get(0).split(";");
			List<Map<String, String>> tabela = new ArrayList<Map<String, String>>();
			for (String linha : linhas.subList(1, linhas.size())) {
				if (linha.trim().isEmpty()) {
					continue;
				}
				// The -1 limit keeps trailing empty fields: "7;;" gives three values, not one.
				String[] valores = linha.split(";", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < colunas.length; i++) {
					// Short lines are padded with "" and surplus fields dropped, so every row
					// holds every column and get on a known column never gives null; much of the
					// code calls equals on such values.
					row.put(colunas[i], i < valores.length ? valores[i] : "");
				}
				tabela.add(row);
			}
			tabelas.put(arquivo.getFileName().toString().replace(".csv", ""), tabela);
		}
		arquivos.close();
		// foto_vistoria.csv must exist: tabela gives null for a missing table and this loop then
		// fails.
		for (Map<String, String> foto : tabela("foto_vistoria")) {
			// The colour comes from the photo code's hash, so the same code gets the same image
			// after every reset.
			fotos.put(foto.get("codigo_foto"), png(foto.get("codigo_foto").hashCode() * 2654435761L));
		}
	}

	/**
	 * Robolectric loads this class again in each sandbox. Every such copy hands start and reset to the
	 * copy of the system class loader, so that a JVM has one server. Returns whether it did.
	 */
	private static boolean delegar(String metodo) throws IOException {
		try {
			// Each class loader that defines this class has its own Class object; only the system
			// loader's copy takes the false branch below and does the work.
			Class<?> sistema = ClassLoader.getSystemClassLoader().loadClass(ReplacementServer.class.getName());
			if (sistema == ReplacementServer.class) {
				return false;
			}
			// The system copy's own delegar returns false, so the call doesn't loop.
			sistema.getMethod(metodo).invoke(null);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Passes on what start or reset threw inside the other copy.
			throw new IOException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// getPath is already decoded; the query is taken raw so that parametros splits on & and =
		// before decoding, and a %26 inside a value stays in it.
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
		// Defaults for a plain-text answer; a branch may set tipo before it fails, so an error
		// body "0" can go out as text/xml.
		int status = 200;
		String tipo = "text/plain; charset=UTF-8";
		byte[] corpo;
		try {
			// The same lock as the static synchronized start and reset, so a request never sees
			// tables half reloaded, and requests are served one at a time.
			synchronized (ReplacementServer.class) {
				if (path.startsWith(MF)) {
					// /mobileframework/rest/service/imoveis/crud/select/imovel gives [imoveis,
					// crud, select, imovel]; p[3] names the entity.
					String[] p = path.substring(MF.length()).split("/");
					tipo = "text/xml; charset=UTF-8";
					Map<String, String> f = filtro(q.get("filter"));
					// Selection, then ordering, then paging: a page is cut from the sorted list,
					// so page 2 continues page 1 in the requested order.
					corpo = utf8(p.length == 4 && p[1].equals("crud") && p[2].equals("select")
							? linhasXml(p[3], paginar(ordenar(selecionar(p[3], f), q.get("order")), f))
							: recurso(p[0], q));
				} else if (path.startsWith("/vistoria/") && path.endsWith(".ashx")) {
					// Strips "/vistoria/" (10 characters) and ".ashx" (5):
					// /vistoria/VistoriaAdicionarFoto.ashx gives VistoriaAdicionarFoto.
					corpo = utf8(vistoria(path.substring(10, path.length() - 5), q, ex.getRequestBody()));
				} else if (path.startsWith("/imagens/")) {
					tipo = "image/png";
					// 9 is the length of "/imagens/"; the rest, such as 12b, names the image.
					corpo = imagem(path.substring(9));
				} else if (path.startsWith("/fotos/") && fotos.containsKey(path.substring(7))) {
					tipo = "image/png";
					corpo = fotos.get(path.substring(7));
				} else if (path.equals("/place/search/json")) {
					tipo = "application/json; charset=UTF-8";
					corpo = utf8(lugares(q));
				} else {
					throw new NoSuchElementException(path);
				}
			}
		} catch (SecurityException e) {
			// These three are unchecked exceptions the handlers throw on purpose; anything else,
			// such as a NumberFormatException from a non-numeric parameter, lands in the 500
			// branch with its text as the body.
			status = 403;
			corpo = utf8("0");
		} catch (IllegalStateException e) {
			status = 400;
			corpo = utf8("0");
		} catch (NoSuchElementException e) {
			status = 404;
			corpo = utf8("0");
		} catch (Exception e) {
			status = 500;
			corpo = utf8(String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		// The exact length is sent; HttpServer would take 0 as chunked, which only an empty
		// uploaded photo could give.
		ex.sendResponseHeaders(status, corpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(corpo);
		out.close();
	}

	// ---------------------------------------------------------------- CRUD select

	/** Reads {a.eq.(x).and.b.in.(y,z)} into name -> value (a comma list stays as it is). */
	private static Map<String, String> filtro(String filter) {
		// {codigo.eq.(12).and.finalidade.in.(R,A)} gives codigo=12 and finalidade="R,A". The
		// operator isn't kept, so eq and in both become a value list for contem; terms of another
		// shape are dropped.
		Map<String, String> f = new LinkedHashMap<String, String>();
		if (filter != null) {
			// The name runs lazily to the first .eq. or .in., the value greedily to the last ')'.
			Pattern termo = Pattern.compile("(.+?)\\.(?:eq|in)\\.\\((.*)\\)");
			for (String t : filter.replaceAll("^\\{|\\}$", "").split("\\.and\\.")) {
				Matcher m = termo.matcher(t);
				if (m.matches()) {
					f.put(m.group(1), m.group(2));
				}
			}
		}
		return f;
	}

	/** Sorts a copy of the rows by {a.asc|b.desc}: numbers by value, other text ignoring case. */
	private static List<Map<String, String>> ordenar(List<Map<String, String>> rows, String order) {
		// The copy is needed: for a generic select with no usable terms, rows is the stored table
		// itself, and sorting it in place would reorder the table.
		rows = new ArrayList<Map<String, String>>(rows);
		if (order != null) {
			// {valor_aluguel.desc|titulo} gives two keys; a key with no suffix sorts ascending.
			final String[] chaves = order.replaceAll("^\\{|\\}$", "").split("\\|");
			Collections.sort(rows, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					for (String chave : chaves) {
						// A column the rows lack gives null here and the request fails with 500.
						String coluna = chave.replaceAll("\\.(asc|desc)$", ""), x = a.get(coluna), y = b.get(coluna);
						// "9" and "10" compare as numbers, so 9 comes first; "9" and "abc" compare
						// as text.
						int c = x.matches(NUMERO) && y.matches(NUMERO) ? Double.compare(Double.parseDouble(x), Double.parseDouble(y))
								: x.compareToIgnoreCase(y);
						// Later keys only break ties of earlier ones; Collections.sort is stable,
						// so full ties keep the file's order.
						if (c != 0) {
							return chave.endsWith(".desc") ? -c : c;
						}
					}
					return 0;
				}
			});
		}
		return rows;
	}

	private static List<Map<String, String>> selecionar(String entidade, Map<String, String> f) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		switch (entidade) {
		case "imovel":
			return imoveis(f);
		case "qtd_imagem_imovel":
			// filtrar matches nothing for a null value, so without a codigo term the answer is
			// empty.
			for (Map<String, String> im : filtrar(tabela("imovel"), "codigo", f.get("codigo"))) {
				rows.add(row("qt_imagens", im.get("qt_imagens")));
			}
			return rows;
		case "caracteristica_imovel":
			for (Map<String, String> c : filtrar(tabela("caracteristica_imovel"), "codigo", f.get("codigo"))) {
				// Each characteristic row must point at an existing caracteristica, or linha gives
				// null and the request fails with 500.
				rows.add(row("nome", linha("caracteristica", "id_caracteristica", c.get("id_caracteristica")).get("nome"),
						"descricao", c.get("descricao")));
			}
			return rows;
		case "autenticacao":
			// The CPF/CNPJ matches by its digits whatever mask was sent; the password must match
			// exactly, and a missing senha term also gives valido 0.
			Map<String, String> u = linha("usuario_vistoria", "cpf_cnpj", digitos(f.get("cpf_cnpj")));
			if (u == null || !u.get("senha").equals(f.get("senha"))) {
				rows.add(row("valido", "0"));
			} else {
				// A new token per login; earlier tokens of the same user stay valid until reset().
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, u.get("cpf_cnpj"));
				rows.add(row("valido", "1", "nome_usuario", u.get("nome_usuario"), "token", token));
			}
			return rows;
		case "imovel_vistoria":
			// An unknown token gives an empty list here, not the 403 of the .ashx calls.
			if (tokens.containsKey(f.get("token"))) {
				for (Map<String, String> iv : filtrar(tabela("imovel_vistoria"), "cpf_cnpj", tokens.get(f.get("token")))) {
					Map<String, String> im = linha("imovel", "codigo", iv.get("codigo"));
					rows.add(row("codigo", iv.get("codigo"), "titulo", im.get("titulo"), "endereco", im.get("endereco"),
							"pode_adicionar", podeAdicionar(iv) ? "1" : "0"));
				}
			}
			return rows;
		case "vistoria":
			// Inspections are listed only for an imovel assigned to the token's user; otherwise
			// the list is empty.
			return imovelDoToken(f.get("codigo_imovel"), f.get("token")) == null ? rows
					: filtrar(tabela("vistoria"), "codigo_imovel", f.get("codigo_imovel"));
		case "foto_vistoria":
			// A missing id_vistoria term empties the result, since filtrar matches nothing for
			// null.
			return imovelDoToken(f.get("id_imovel"), f.get("token")) == null ? rows
					: filtrar(filtrar(tabela("foto_vistoria"), "codigo_imovel", f.get("id_imovel")),
							"id_vistoria", f.get("id_vistoria"));
		case "tipo_imovel":
			// No break follows: finalidade A is dropped so that every type matches, and the case
			// falls through into the generic filter.
			if ("A".equals(f.get("finalidade"))) {
				f.remove("finalidade");
			}
		default:
			// An entity with no CSV file answers 404.
			if (!tabelas.containsKey(entidade)) {
				throw new NoSuchElementException(entidade);
			}
			rows = tabela(entidade);
			for (Map.Entry<String, String> termo : f.entrySet()) {
				// Terms naming a column the table lacks, such as pagina or token, are skipped
				// instead of emptying the result; an empty table stays empty.
				if (rows.isEmpty() || rows.get(0).containsKey(termo.getKey())) {
					rows = filtrar(rows, termo.getKey(), termo.getValue());
				}
			}
			return rows;
		}
	}

	/**
	 * Imoveis of the city (and code) asked that meet every other criterion, or with semelhantes=S exactly
	 * those that miss one of them. residencial/comercial count as one criterion, and so do the ranges;
	 * qtd_quartos and qtd_vagas are minimums; raio is in metres around pos_latitude/pos_longitude.
	 */
	private static List<Map<String, String>> imoveis(Map<String, String> f) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> im : tabela("imovel")) {
			// Code and city exclude an imovel outright instead of counting as a miss; codes
			// compare as numbers, so 007 matches 7, and the city ignores case.
			if (f.containsKey("codigo") && Long.parseLong(f.get("codigo")) != Long.parseLong(im.get("codigo"))
					|| f.containsKey("nome_cidade_igual") && !f.get("nome_cidade_igual").equalsIgnoreCase(im.get("nome_cidade"))) {
				continue;
			}
			// Only read when nome_tipoimovel is asked; an unknown type code then fails the
			// request.
			Map<String, String> tipo = linha("tipo_imovel", "codigo", im.get("codigo_tipoimovel"));
			int falhas = 0;
			// Either mismatch, or both, adds a single miss.
			if (f.containsKey("residencial") && !f.get("residencial").equals(im.get("residencial"))
					|| f.containsKey("comercial") && !f.get("comercial").equals(im.get("comercial"))) {
				falhas++;
			}
			if (f.containsKey("nome_bairro") && !contem(f.get("nome_bairro"), im.get("nome_bairro"))) {
				falhas++;
			}
			// The list may name the type by its code or by its name.
			if (f.containsKey("nome_tipoimovel") && !contem(f.get("nome_tipoimovel"), tipo.get("codigo"))
					&& !contem(f.get("nome_tipoimovel"), tipo.get("nome"))) {
				falhas++;
			}
			// A missing bound always passes; rent 1500 with aluguel_ini=1000 and aluguel_fim=1200
			// counts one miss.
			if (!entre(im.get("valor_aluguel"), f.get("aluguel_ini"), f.get("aluguel_fim"))) {
				falhas++;
			}
			if (!entre(im.get("area"), f.get("area_ini"), f.get("area_fim"))) {
				falhas++;
			}
			// Only a minimum: qtd_quartos=2 accepts 2, 3 and more.
			if (!entre(im.get("qtd_quartos"), f.get("qtd_quartos"), null)) {
				falhas++;
			}
			if (!entre(im.get("qtd_vagas"), f.get("qtd_vagas"), null)) {
				falhas++;
			}
			// Each id_caracteristica_ term is its own criterion: an imovel lacking two asked
			// characteristics has two misses.
			for (Map.Entry<String, String> termo : f.entrySet()) {
				if (termo.getKey().startsWith("id_caracteristica_") && filtrar(filtrar(tabela("caracteristica_imovel"),
						"codigo", im.get("codigo")), "id_caracteristica", termo.getValue()).isEmpty()) {
					falhas++;
				}
			}
			// raio needs pos_latitude and pos_longitude too; without them the parse fails and the
			// request answers 500.
			if (f.containsKey("raio") && distancia(Double.parseDouble(f.get("pos_latitude")), Double.parseDouble(f.get("pos_longitude")),
					Double.parseDouble(im.get("latitude")), Double.parseDouble(im.get("longitude"))) > Double.parseDouble(f.get("raio"))) {
				falhas++;
			}
			// Exactly zero misses for a normal search and exactly one with semelhantes=S, so the
			// two lists never overlap and an imovel with two misses is in neither.
			if (falhas == ("S".equals(f.get("semelhantes")) ? 1 : 0)) {
				// A copy, so the display columns added below don't reach the stored row.
				Map<String, String> r = new LinkedHashMap<String, String>(im);
				// Brazilian format: 1500 becomes "R$ 1.500,00".
				r.put("aluguel", String.format(new Locale("pt", "BR"), "R$ %,.2f", Double.parseDouble(im.get("valor_aluguel"))));
				r.put("area_aproximada", im.get("area") + " m²");
				rows.add(r);
			}
		}
		return rows;
	}

	/** The page that the filter's pagina asks for, once the rows are ordered; only the imovel select sends it. */
	private static List<Map<String, String>> paginar(List<Map<String, String>> rows, Map<String, String> f) {
		// Pages count from 1; 0, a negative page or no term gives every row.
		int pagina = f.containsKey("pagina") ? Integer.parseInt(f.get("pagina")) : 0;
		if (pagina > 0) {
			// With 25 rows, page 2 covers indexes 10 to 19; page 4 starts at the end and gives an
			// empty list.
			int inicio = Math.min((pagina - 1) * POR_PAGINA, rows.size());
			rows = rows.subList(inicio, Math.min(inicio + POR_PAGINA, rows.size()));
		}
		return rows;
	}

	private static String linhasXml(String entidade, List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resultado>\n");
		// Each row becomes one empty element named after the entity, its columns as attributes in
		// the row's order; no rows give an empty resultado element.
		for (Map<String, String> r : rows) {
			sb.append("<").append(entidade);
			for (Map.Entry<String, String> e : r.entrySet()) {
				sb.append(" ").append(e.getKey()).append("=\"").append(xml(e.getValue())).append("\"");
			}
			sb.append("/>\n");
		}
		return sb.append("</resultado>\n").toString();
	}

	// ---------------------------------------------------------------- inspection service

	/** The .ashx calls: the answer text, or a refusal (HTTP 400/403 with "0"). */
	private static String vistoria(String nome, Map<String, String> q, InputStream corpo) throws Exception {
		// The only call without a token: 1 when the CPF/CNPJ, by its digits, belongs to a user,
		// else 0.
		if (nome.equals("VistoriaRecuperarSenha")) {
			return linha("usuario_vistoria", "cpf_cnpj", digitos(q.get("cpfcnpj"))) != null ? "1" : "0";
		}
		String cpf = tokens.get(q.get("token"));
		// Every other call requires a token from an autenticacao select.
		if (cpf == null) {
			throw new SecurityException();
		}
		Map<String, String> d = new HashMap<String, String>();
		// The root's child elements are read as name -> text; a repeated name keeps its last
		// value, and a body that isn't XML fails with 500.
		for (Node n = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(corpo).getDocumentElement()
				.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				d.put(n.getNodeName(), n.getTextContent());
			}
		}
		if (nome.equals("VistoriaAdicionarVistoria")) {
			// The imovel must be assigned to this user and take a new inspection, so a second open
			// inspection on one imovel is refused with 400.
			Map<String, String> iv = imovelDoToken(d.get("imovel"), q.get("token"));
			if (iv == null || !podeAdicionar(iv)) {
				throw new IllegalStateException();
			}
			// Ids run on from the largest present: with 3 and 7, the new one is 8.
			String id = String.valueOf(proximo(tabela("vistoria"), "id_vistoria"));
			String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
			// The inspection starts open; body elements not sent are stored as "" by row. The
			// answer is the id and the timestamp joined by ';'.
			tabela("vistoria").add(row("id_vistoria", id, "codigo_imovel", iv.get("codigo"), "data_vistoria", data,
					"tipo_vistoria", d.get("tipo"), "nome_vistoriador", linha("usuario_vistoria", "cpf_cnpj", cpf).get("nome_usuario"),
					"leitura_coelce", d.get("coelce"), "leitura_cagece", d.get("cagece"), "qtde_chaves", d.get("chaves"),
					"vistoria_aberta", "1", "realizado_por", d.get("realizadoPor")));
			return id + ";" + data;
		}
		// The other calls name the inspection by codigo, or by vistoria when codigo is absent.
		Map<String, String> v = linha("vistoria", "id_vistoria", d.containsKey("codigo") ? d.get("codigo") : d.get("vistoria"));
		// A missing, closed or other user's inspection is refused with 400, so once closed it
		// takes no more changes or photos.
		if (v == null || !"1".equals(v.get("vistoria_aberta")) || imovelDoToken(v.get("codigo_imovel"), q.get("token")) == null) {
			throw new IllegalStateException();
		}
		if (nome.equals("VistoriaAlterarVistoria")) {
			v.putAll(row("tipo_vistoria", d.get("tipo"), "leitura_coelce", d.get("coelce"), "leitura_cagece", d.get("cagece"),
					"qtde_chaves", d.get("chaves"), "realizado_por", d.get("realizadoPor")));
		} else if (nome.equals("VistoriaAlterarStatusVistoria")) {
			// Nothing in this class sets it back to 1.
			v.put("vistoria_aberta", "0");
		} else if (nome.equals("VistoriaAdicionarFoto")) {
			// The photo must name the same imovel as its inspection.
			if (!v.get("codigo_imovel").equals(d.get("imovel"))) {
				throw new IllegalStateException();
			}
			String codigo = String.valueOf(proximo(tabela("foto_vistoria"), "codigo_foto"));
			// The MIME decoder accepts line breaks in the Base64 text; other stray characters
			// throw and answer 500. The new code returned below then serves these bytes at
			// /fotos/.
			fotos.put(codigo, Base64.getMimeDecoder().decode(d.get("image")));
			tabela("foto_vistoria").add(row("codigo_foto", codigo, "id_vistoria", v.get("id_vistoria"), "codigo_imovel",
					v.get("codigo_imovel"), "comodo", d.get("comodo"), "tipo_comodo", d.get("tipocomodo"), "comentarios", d.get("comentarios")));
			return codigo;
		} else if (nome.equals("VistoriaRemoverFoto")) {
			Map<String, String> foto = linha("foto_vistoria", "codigo_foto", d.get("foto"));
			// Only a photo of this very inspection may be removed.
			if (foto == null || !foto.get("id_vistoria").equals(v.get("id_vistoria"))) {
				throw new IllegalStateException();
			}
			tabela("foto_vistoria").remove(foto);
			fotos.remove(d.get("foto"));
		} else {
			// An unknown call name answers 404, but only after the token and inspection checks
			// pass.
			throw new NoSuchElementException(nome);
		}
		return "1";
	}

	/** The imovel_vistoria row of the code when it belongs to the token's user, else null. */
	private static Map<String, String> imovelDoToken(String codigo, String token) {
		// An unknown token gives null from tokens.get, which no cpf_cnpj equals, so the result is
		// null.
		for (Map<String, String> iv : filtrar(tabela("imovel_vistoria"), "codigo", codigo)) {
			if (iv.get("cpf_cnpj").equals(tokens.get(token))) {
				return iv;
			}
		}
		return null;
	}

	/** An imovel takes a new inspection when its row allows it and none of its inspections is open. */
	private static boolean podeAdicionar(Map<String, String> iv) {
		return "1".equals(iv.get("pode_adicionar"))
				&& filtrar(filtrar(tabela("vistoria"), "codigo_imovel", iv.get("codigo")), "vistoria_aberta", "1").isEmpty();
	}

	// ---------------------------------------------------------------- images and places

	/** {codigo}{letter}: the images a, b, ... of an imovel, as many as its qt_imagens. */
	private static byte[] imagem(String nome) throws IOException {
		// 12b names imovel 12, image index 1; uppercase or several letters don't match and answer
		// 404.
		Matcher m = Pattern.compile("(\\d+)([a-z])").matcher(nome);
		Map<String, String> im = m.matches() ? linha("imovel", "codigo", m.group(1)) : null;
		// The null test comes first, so group is never read from a failed match; 12b needs
		// qt_imagens of at least 2.
		if (im == null || m.group(2).charAt(0) - 'a' >= Integer.parseInt(im.get("qt_imagens"))) {
			throw new NoSuchElementException(nome);
		}
		return png(nome.hashCode() * 2654435761L);
	}

	/** A 160x120 PNG of one colour (the low 24 bits of cor). */
	private static byte[] png(long cor) throws IOException {
		int largura = 160, altura = 120;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < altura; y++) {
			// Each scanline starts with filter byte 0 (none), then three RGB bytes per pixel.
			z.write(0);
			for (int x = 0; x < largura; x++) {
				// Shifts pick red, green and blue from the low 24 bits; higher bits are dropped.
				z.write(new byte[] { (byte) (cor >> 16), (byte) (cor >> 8), (byte) cor });
			}
		}
		// Closing finishes the deflate stream; without it the IDAT data would be cut short.
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		// Width and height are 4-byte big-endian fields with only the low byte filled, which holds
		// while both stay below 256; then bit depth 8, colour type 2 (RGB), no interlace.
		byte[] ihdr = { 0, 0, 0, (byte) largura, 0, 0, 0, (byte) altura, 8, 2, 0, 0, 0 };
		bloco(png, "IHDR", ihdr);
		bloco(png, "IDAT", pixels.toByteArray());
		bloco(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void bloco(ByteArrayOutputStream png, String tipo, byte[] dados) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		// The CRC covers chunk type and data but not the length, as PNG requires; DataOutputStream
		// writes length and CRC big-endian.
		CRC32 crc = new CRC32();
		crc.update(tipo.getBytes(StandardCharsets.US_ASCII));
		crc.update(dados);
		out.writeInt(dados.length);
		out.writeBytes(tipo);
		out.write(dados);
		out.writeInt((int) crc.getValue());
	}

	/** location=lat,lng&radius=metres: the places of places.csv within the radius. */
	private static String lugares(Map<String, String> q) {
		// location must be "lat,lng" and radius a number in metres; either missing fails with 500.
		String[] local = q.get("location").split(",");
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> p : tabela("places")) {
			List<String> seus = Arrays.asList(p.get("types").split(","));
			// A place 800 m away is kept for radius=1000 and skipped for radius=500.
			if (distancia(Double.parseDouble(local[0]), Double.parseDouble(local[1]), Double.parseDouble(p.get("lat")),
					Double.parseDouble(p.get("lng"))) > Double.parseDouble(q.get("radius"))) {
				continue;
			}
			// Names and vicinities are escaped for JSON; types and coordinates are copied from the
			// CSV as they are, types split on commas into an array.
			sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":\"").append(json(p.get("name")))
					.append("\",\"vicinity\":\"").append(json(p.get("vicinity"))).append("\",\"types\":[\"")
					.append(String.join("\",\"", seus)).append("\"],\"geometry\":{\"location\":{\"lat\":").append(p.get("lat"))
					.append(",\"lng\":").append(p.get("lng")).append("}}}");
		}
		return "{\"status\":\"" + (sb.length() == 0 ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + sb + "]}";
	}

	// ---------------------------------------------------------------- mobile framework features

	/**
	 * feature favorite|comment|ranking with action INSERT|UPDATE|DELETE|SELECT|REPLY|SELECTTOP, kept per
	 * service and entity in the mf table. Answers the Result XML that MFService reads.
	 */
	private static String recurso(String servico, Map<String, String> q) {
		// mobileId ties favourites and edits to the device that made them.
		String feature = q.get("feature"), acao = q.get("action"), mobile = q.get("mobileId");
		List<Map<String, String>> mf = tabela("mf");
		try {
			// SELECTTOP ranks the entities of this service: favourites and comments by their
			// number of rows, rankings by the average evaluation of one aspect.
			if ("SELECTTOP".equals(acao)) {
				final Map<String, double[]> soma = new LinkedHashMap<String, double[]>();
				for (Map<String, String> r : filtrar(filtrar(mf, "service", servico), "feature", feature)) {
					// For rankings only rows of the asked aspect count; without aspectId none do.
					if (!feature.equals("ranking") || r.get("aspecto").equals(q.get("aspectId"))) {
						double[] s = soma.containsKey(r.get("entidade")) ? soma.get(r.get("entidade")) : new double[2];
						s[0] += feature.equals("ranking") ? Double.parseDouble(r.get("avaliacao")) : 1;
						s[1]++;
						soma.put(r.get("entidade"), s);
					}
				}
				List<String> ids = new ArrayList<String>(soma.keySet());
				final boolean media = feature.equals("ranking");
				// Highest value first; ties keep the order entities were first met, since the sort
				// is stable.
				Collections.sort(ids, new Comparator<String>() {
					public int compare(String a, String b) {
						return Double.compare(valor(soma.get(b), media), valor(soma.get(a), media));
					}
				});
				StringBuilder sb = new StringBuilder("<Result>\n  <type>OK</type>\n  <result>\n");
				// top caps the list; an entity rated 4 and 5 shows 5, since Math.round takes 4.5
				// up. A missing top gives an Exception result.
				for (String id : ids.subList(0, Math.min(Integer.parseInt(q.get("top")), ids.size()))) {
					sb.append("    <entry><string>").append(xml(id)).append("</string><int>")
							.append(Math.round(valor(soma.get(id), media))).append("</int></entry>\n");
				}
				return sb.append("  </result>\n  <messages/>\n</Result>\n").toString();
			}
			List<String> mensagens = new ArrayList<String>();
			List<String> lista = new ArrayList<String>();
			long resultado;
			// The parameter holding the record id; any feature but favorite or comment uses
			// rankingId.
			String chave = feature.equals("favorite") ? "favoriteId" : feature.equals("comment") ? "commentId" : "rankingId";
			if (acao.equals("INSERT") || acao.equals("REPLY")) {
				// These parses only reject non-numeric values, which end in the Exception result.
				Long.parseLong(q.get("id"));
				if (feature.equals("ranking")) {
					Double.parseDouble(q.get("evaluation"));
					Integer.parseInt(q.get("aspectId"));
				}
				// One favourite per entity, service and device; a repeat gives an Error result.
				if (feature.equals("favorite") && !filtrar(filtrar(filtrar(filtrar(mf, "feature", feature), "service", servico),
						"entidade", q.get("id")), "mobile", mobile).isEmpty()) {
					throw new IllegalStateException("Favorito repetido");
				}
				// A reply needs its parent comment, from any device, within this service.
				if (acao.equals("REPLY") && registro(servico, feature, q.get("commentReplyId"), null) == null) {
					throw new IllegalStateException("Resposta sem comentario");
				}
				// Ids are numbered per feature across all services: favourites 1 and 2 give 3.
				resultado = proximo(filtrar(mf, "feature", feature), "id");
				// Parameters not sent are stored as "", so a comment that isn't a reply has pai
				// "".
				mf.add(row("id", String.valueOf(resultado), "feature", feature, "service", servico, "entidade", q.get("id"),
						"mobile", mobile, "aspecto", q.get("aspectId"), "avaliacao", q.get("evaluation"),
						"texto", q.get("comment"),
						"pai", q.get("commentReplyId")));
			} else if (acao.equals("DELETE") && feature.equals("ranking") && !q.containsKey(chave)) {
				// Without a rankingId, DELETE removes every rating this device gave the entity
				// with exactly that evaluation; the result counts them, and none gives Error.
				resultado = 0;
				// The loop walks a filtered copy, so removing from mf inside it doesn't disturb
				// the iteration.
				for (Map<String, String> r : filtrar(filtrar(filtrar(filtrar(mf, "feature", feature), "service", servico),
						"entidade", String.valueOf(Long.parseLong(q.get("id")))), "mobile", mobile)) {
					if (Double.parseDouble(r.get("avaliacao")) == Double.parseDouble(q.get("evaluation"))) {
						mf.remove(r);
						resultado++;
					}
				}
				if (resultado == 0) {
					throw new IllegalStateException("Nenhuma avaliacao " + q.get("evaluation"));
				}
			} else {
				// SELECT finds a record of any device; UPDATE and DELETE only the caller's own.
				Map<String, String> r = registro(servico, feature, q.get(chave), acao.equals("SELECT") ? null : mobile);
				if (r == null) {
					throw new IllegalStateException("Registro " + q.get(chave) + " inexistente");
				}
				// The result is the entity the record is about, not the record's own id.
				resultado = Long.parseLong(r.get("entidade"));
				if (acao.equals("UPDATE")) {
					r.put(feature.equals("comment") ? "texto" : "avaliacao", q.get(feature.equals("comment") ? "comment" : "evaluation"));
				} else if (acao.equals("DELETE")) {
					mf.remove(r);
					if (feature.equals("comment")) {
						// Deleting a comment drops its direct replies too; replies to those
						// replies stay.
						mf.removeAll(filtrar(filtrar(mf, "feature", "comment"), "pai", r.get("id")));
					}
				}
				// Comments answer their text and then the replies' texts, with reply ids in the
				// list; after a DELETE the replies are gone, so only the text remains.
				if (feature.equals("comment")) {
					mensagens.add(r.get("texto"));
					for (Map<String, String> resposta : filtrar(filtrar(mf, "feature", "comment"), "pai", r.get("id"))) {
						mensagens.add(resposta.get("texto"));
						lista.add(resposta.get("id"));
					}
				} else if (feature.equals("ranking")) {
					mensagens.add(r.get("avaliacao"));
					lista.add(r.get("aspecto"));
				}
			}
			return resultado("OK", resultado, mensagens, lista);
		} catch (IllegalStateException e) {
			// A refusal here still answers HTTP 200, with an Error result carrying the message,
			// unlike the 400 of the other calls.
			return resultado("Error", 0, Collections.singletonList(e.getMessage()), null);
		} catch (Exception e) {
			// Any other failure, such as a missing feature or a non-numeric id, becomes an
			// Exception result with the exception's text.
			return resultado("Exception", 0, Collections.singletonList(String.valueOf(e)), null);
		}
	}

	/** The row of feature and id within the service, of that mobile when one is given. */
	private static Map<String, String> registro(String servico, String feature, String id, String mobile) {
		for (Map<String, String> r : filtrar(filtrar(tabela("mf"), "feature", feature), "service", servico)) {
			// Ids compare as numbers; a null or non-numeric id throws and recurso turns it into an
			// Exception result.
			if (Long.parseLong(r.get("id")) == Long.parseLong(id) && (mobile == null || mobile.equals(r.get("mobile")))) {
				return r;
			}
		}
		return null;
	}

	private static double valor(double[] soma, boolean media) {
		// s[1] is never 0, since an entry is only made along with its first row.
		return media ? soma[0] / soma[1] : soma[0];
	}

	private static String resultado(String tipo, long resultado, List<String> mensagens, List<String> lista) {
		StringBuilder sb = new StringBuilder("<Result>\n  <type>").append(tipo).append("</type>\n  <result>")
				.append(resultado).append("</result>\n  <messages>\n");
		for (String m : mensagens) {
			sb.append("    <string>").append(xml(m)).append("</string>\n");
		}
		sb.append("  </messages>\n");
		// Error and Exception results pass no list and so carry no resultList; list values go out
		// unescaped.
		if (lista != null) {
			sb.append("  <resultList>\n");
			for (String id : lista) {
				sb.append("    <long>").append(id).append("</long>\n");
			}
			sb.append("  </resultList>\n");
		}
		return sb.append("</Result>\n").toString();
	}

	// ---------------------------------------------------------------- helpers

	private static List<Map<String, String>> tabela(String nome) {
		return tabelas.get(nome);
	}

	/** The rows whose column holds the value or one of a comma list of values (case ignored). */
	private static List<Map<String, String>> filtrar(List<Map<String, String>> rows, String coluna, String valores) {
		// A new list of the same row maps: callers may remove from the table while looping over
		// it, and a put on a row reaches the table.
		List<Map<String, String>> saida = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			// A null value matches no row, so a missing filter term gives an empty result rather
			// than every row.
			if (valores != null && contem(valores, r.get(coluna))) {
				saida.add(r);
			}
		}
		return saida;
	}

	private static Map<String, String> linha(String tabela, String coluna, String valor) {
		List<Map<String, String>> rows = filtrar(tabela(tabela), coluna, valor);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static boolean contem(String lista, String valor) {
		// Trimmed and case-insensitive: "R, a" contains "A". A null valor never matches, since
		// equalsIgnoreCase(null) is false.
		for (String v : lista.split(",")) {
			if (v.trim().equalsIgnoreCase(valor == null ? null : valor.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the number lies within the bounds given (either may be missing). */
	private static boolean entre(String numero, String minimo, String maximo) {
		// An empty or non-numeric value throws, failing the request with 500.
		double n = Double.parseDouble(numero);
		return (minimo == null || n >= Double.parseDouble(minimo)) && (maximo == null || n <= Double.parseDouble(maximo));
	}

	private static long proximo(List<Map<String, String>> rows, String coluna) {
		// Starting from 0 makes an empty table give 1; every value in the column must parse as a
		// long.
		long maior = 0;
		for (Map<String, String> r : rows) {
			maior = Math.max(maior, Long.parseLong(r.get(coluna)));
		}
		return maior + 1;
	}

	/** Metres between two points (haversine). */
	private static double distancia(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, String> row(String... pares) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		// Takes name, value pairs, so the count must be even; a null value is stored as "".
		for (int i = 0; i < pares.length; i += 2) {
			r.put(pares[i], pares[i + 1] == null ? "" : pares[i + 1]);
		}
		return r;
	}

	/** The query, each name and value form-decoded as a servlet decodes it. */
	private static Map<String, String> parametros(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) {
			for (String par : query.split("&")) {
				// A name without '=' maps to ""; a repeated name keeps its last value; '+' decodes
				// to a space.
				int i = par.indexOf('=');
				q.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String xml(String s) {
		// & is replaced first so the entities added after it aren't escaped again.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A CPF/CNPJ as the service keeps it: its digits only (the app sends it masked, 123.456.789-09). */
	private static String digitos(String cpfCnpj) {
		return cpfCnpj == null ? null : cpfCnpj.replaceAll("[^0-9]", "");
	}

	private static String json(String s) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote
		// isn't doubled.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
