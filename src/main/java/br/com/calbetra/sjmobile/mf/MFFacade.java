/*
 * Builds query requests for property listings, login texts, authentication and inspections, sends
 * them through the RestService singleton or a LocalDataService, and turns the returned rows into
 * app entities. Each query method follows the same shape: it optionally builds filters (several
 * are joined with AND in a CompositeFilter), sets the service id from a string resource and an
 * entity id, calls select with a processor, and reads the processor's result right after select
 * returns. Some methods chain into others. selectImovelPorCodigoDetalhado adds image and
 * characteristic downloads to selectImovelPorCodigo. selectImoveisVistoria fans out into
 * selectVistoriasPorImovel and then selectFotosPorVistoria. The class has no fields, so calls
 * share no state, and each request is sent with the nested AndroidContextObject.
 */
package br.com.calbetra.sjmobile.mf;

import android.content.Context;

import br.com.calbetra.mobileframework.sdk.RestService;
import br.com.calbetra.mobileframework.sdk.query.QueryRequestDef;
import br.com.calbetra.mobileframework.sdk.query.filter.CompositeFilter;
import br.com.calbetra.mobileframework.sdk.query.filter.Filter;
import br.com.calbetra.mobileframework.sdk.query.filter.FilterOperatorType;
import br.com.calbetra.mobileframework.sdk.query.filter.SimpleFilter;
import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.database.MinhaPesquisa;
import br.com.calbetra.sjmobile.mfclient.Area;
import br.com.calbetra.sjmobile.mfclient.AutenticacaoVistoria;
import br.com.calbetra.sjmobile.mfclient.Bairro;
import br.com.calbetra.sjmobile.mfclient.Caracteristica;
import br.com.calbetra.sjmobile.mfclient.CaracteristicasDoImovel;
import br.com.calbetra.sjmobile.mfclient.Cidade;
import br.com.calbetra.sjmobile.mfclient.ComodoVistoria;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.LocalDataService;
import br.com.calbetra.sjmobile.mfclient.Loja;
import br.com.calbetra.sjmobile.mfclient.PostProcessor;
import br.com.calbetra.sjmobile.mfclient.Quarto;
import br.com.calbetra.sjmobile.mfclient.SimplePostProcessor;
import br.com.calbetra.sjmobile.mfclient.TipoImovel;
import br.com.calbetra.sjmobile.mfclient.Vaga;
import br.com.calbetra.sjmobile.mfclient.Valor;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so any instance behaves the same and every call starts from freshly built
 * requests, processors and context objects.
 */
public class MFFacade {


	
	/**
	 * Looks up a single property by code using the entity and filter keys of the search query:
	 * semelhantes fixed to "N", pagina fixed to 0, and codigo set to the id. Returns the first row
	 * or null.
	 */
	public Imovel selectImovelPorCodigo(Context c, long id ){

			List<Filter> simpleFilters =  new ArrayList<Filter>();
			
			Filter localFilterSemelhantes = new SimpleFilter<String>("semelhantes", "N", FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterSemelhantes);
			Filter localFilterPage = new SimpleFilter<Integer>("pagina", 0, FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterPage);
			Filter localFilterCodigo = new SimpleFilter<Long>("codigo", id, FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterCodigo);
			Filter filter = new CompositeFilter(simpleFilters, FilterOperatorType.AND);
			
			// Uses the nested subclass below, so the device ID sent with the request is replaced
			// by a fixed string when the base class returns null.
			AndroidContextObject contextObject = new AndroidContextObject(c);
			RestService service = RestService.getInstance();

			PostProcessor<Imovel> imovelProcessor = new PostProcessor<Imovel>(Imovel.class);
			QueryRequestDef request = new QueryRequestDef();
			request.setServiceId(c.getString(R.string.mf_serviceId));
			request.setEntityId("imovel");
			request.setFilter(filter);
			service.select(contextObject, request, imovelProcessor);
			
			
			// Stays null when the processor yields nothing; when several rows match, only the
			// first is kept.
			Imovel imovel = null;
			if(imovelProcessor.getResult() != null && imovelProcessor.getResult().size() > 0)
			{
				// The cast assumes getResult returns an ArrayList; any other Collection type would
				// throw ClassCastException here.
				ArrayList<Imovel> lista = (ArrayList<Imovel>) imovelProcessor.getResult();
				imovel = lista.get(0);
			}
			
			
			return imovel;

	}
	
	
	/**
	 * Sends no filter and returns the "retorno" value of the first returned row, or null when
	 * there are no rows.
	 */
	public String selectFinalizaVistoriaTexto(Context c){
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		SimplePostProcessor<Map<String, String>> finalizarTexto = new SimplePostProcessor<Map<String,String>>();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("finaliza_vistoria_texto");
		service.select(contextObject, request, finalizarTexto);
		if(finalizarTexto.getResult() != null && finalizarTexto.getResult().size() > 0) {
			// The return inside the loop exits on the first map, so later rows are never read;
			// Map.get yields null when the first row lacks "retorno".
			for(Map<String,String> map : finalizarTexto.getResult()){
				return map.get("retorno");
			}
		}
		return null;
	}
	
	/**
	 * Same pattern as selectFinalizaVistoriaTexto, with a different entity id: the "retorno" value
	 * of the first row, or null.
	 */
	public String selectLoginVistoriaTexto(Context c) {
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		SimplePostProcessor<Map<String, String>> loginTexto = new SimplePostProcessor<Map<String,String>>();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("login_texto");
		service.select(contextObject, request, loginTexto);
		if(loginTexto.getResult() != null && loginTexto.getResult().size() > 0) {
			for(Map<String,String> map : loginTexto.getResult()){
				return map.get("retorno");
			}
		}
		return null;
	}
	

	/**
	 * Seleciona todos os imoveis por pesquisa
	 * 
	 * 
	 * @param c
	 * @param pesquisa
	 * @param page
	 * @param isSemelhantes
	 * @return ArrayList<Imovel>
	 */
	public ArrayList<Imovel> selectImoveisPorPesquisa(Context c, MinhaPesquisa pesquisa, int page, boolean isSemelhantes) {
		// Logs the whole search object before any filter is built.
		Log.d(pesquisa);
		
		List<Filter> simpleFilters =  new ArrayList<Filter>();
		
		// Maps the boolean to the service's flag values: true sends "S", false sends "N".
		Filter localFilterSemelhantes = new SimpleFilter<String>("semelhantes", isSemelhantes ? "S" : "N", FilterOperatorType.EQUALS);
		simpleFilters.add(localFilterSemelhantes);
		// The page number is passed as given, with no range check.
		Filter localFilterPage = new SimpleFilter<Integer>("pagina", page, FilterOperatorType.EQUALS);
		simpleFilters.add(localFilterPage);
		
		// XOR: the two flags are sent only when exactly one type is chosen. For example,
		// residencial true and comercial false sends residencial "S" and comercial "N". When both
		// are true or both are false, neither key is sent.
		if (pesquisa.isResidencial() ^ pesquisa.isComercial()) {
			Filter localFilterResidencial = new SimpleFilter<String>("residencial", pesquisa.isResidencial() ? "S" : "N", FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterResidencial);
			Filter localFilterComercial = new SimpleFilter<String>("comercial", pesquisa.isComercial() ? "S" : "N", FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterComercial);
		}
		
		// Each optional criterion is added only when its getter is non-null, so an unset field
		// drops the key from the request instead of sending it with a null value.
		if (pesquisa.getCidade() != null) {
			Filter localFilterCidades = new SimpleFilter<String>("nome_cidade_igual", pesquisa.getCidade(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterCidades);
			Log.d("Cidade: "+ pesquisa.getCidade());
		} 
		
		if (pesquisa.getBairros() != null) {
			// All bairros travel as the single String returned by getBairros, with no splitting
			// here.
			Filter localfilterBairros = new SimpleFilter<String>("nome_bairro", pesquisa.getBairros(), FilterOperatorType.EQUALS);
			simpleFilters.add(localfilterBairros);
			Log.d("Bairros: "+ pesquisa.getBairros());
		}
		
		if (pesquisa.getTipoImovelId() != null) {
			Filter localFilterTipImo = new SimpleFilter<String>("nome_tipoimovel", pesquisa.getTipoImovelId(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterTipImo);
			Log.d("TipoImovel: "+ pesquisa.getTipoImovelId());
		}
		
		// Range bounds are passed as strings with EQUALS, just as the service receives them;
		// nothing here checks that ini is not greater than fim.
		if (pesquisa.getAluguelIni() != null) {
			Filter localFilterAluIni = new SimpleFilter<String>("aluguel_ini", pesquisa.getAluguelIni(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterAluIni);
			Log.d("Valor CAMPO_ALUGUEL_INICIAL: "+ pesquisa.getAluguelIni());
		}
		
		if (pesquisa.getAluguelFim() != null) {
			Filter localFilterAluFim = new SimpleFilter<String>("aluguel_fim", pesquisa.getAluguelFim(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterAluFim);
			Log.d("Valor CAMPO_ALUGUEL_FINAL: "+ pesquisa.getAluguelFim());
		}
		
		if (pesquisa.getAreaIni() != null) {
			Filter localFilterAreaIni = new SimpleFilter<String>("area_ini", pesquisa.getAreaIni(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterAreaIni);
			Log.d("Valor CAMPO_AREA_INICIAL: "+ pesquisa.getAreaIni());
		}
		
		if (pesquisa.getAreaFim() != null) {
			Filter localFilterAreaFim = new SimpleFilter<String>("area_fim", pesquisa.getAreaFim(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterAreaFim);
			Log.d("Valor CAMPO_AREA_FINAL: "+ pesquisa.getAreaFim());
		}
		
		if (pesquisa.getQuartos() != null) {
			Filter localFilterQuartos = new SimpleFilter<String>("qtd_quartos", pesquisa.getQuartos(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterQuartos);
			Log.d("Quartos: "+ pesquisa.getQuartos());
		}
		
		if (pesquisa.getVagas() != null) {
			Filter localFilterVagas = new SimpleFilter<String>("qtd_vagas", pesquisa.getVagas(), FilterOperatorType.EQUALS);
			simpleFilters.add(localFilterVagas);
			Log.d("Vaga: "+ pesquisa.getVagas());
		}
		
		// Characteristic ids get keys with a letter suffix in list order. For example, three ids
		// yield id_caracteristica_a, id_caracteristica_b and id_caracteristica_c. The char keeps
		// incrementing, so a 27th id would get the suffix '{'.
		if(pesquisa.getCaracteristicas() != null && pesquisa.getCaracteristicas().size() > 0){
			char letra = 'a';
			for (String cid : pesquisa.getCaracteristicas()) {
				Filter localFilter = new SimpleFilter<String>("id_caracteristica_"+letra, cid, FilterOperatorType.EQUALS);
				simpleFilters.add(localFilter);
				Log.d("id_caracteristica_"+letra+": "+ cid);
				letra++;
			}
		}
		
	// Every collected criterion, including pagina and semelhantes, is joined with AND into a
	// single filter.
	Filter filter = new CompositeFilter(simpleFilters, FilterOperatorType.AND);
		
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("imovel");
		request.setFilter(filter);
		
		PostProcessor<Imovel> imovelProcessor = new PostProcessor<Imovel>(Imovel.class);

		RestService service = RestService.getInstance();
		service.select(new AndroidContextObject(c), request, imovelProcessor);
		
		// Unlike most methods here, this one returns an empty list rather than null when nothing
		// comes back, so callers can iterate without a null check.
		ArrayList<Imovel> lista = new ArrayList<Imovel>();
		
		if(imovelProcessor.getResult() == null || imovelProcessor.getResult().isEmpty()){
			return lista;
		}else{
			// Same ArrayList cast assumption as in selectImovelPorCodigo.
			lista = (ArrayList<Imovel>) imovelProcessor.getResult();
			for(Imovel i : lista){
				Log.i("Downloading image for: "  + i.getId());
				
				// Each listed property triggers a separate image request after the query, so a
				// page of 20 results makes 20 extra network calls in sequence.
				NetworkUtils networkUtils = new NetworkUtils();
				// Asks for just one image per property, enough for the icon; a property with no
				// image keeps whatever icon it already had.
				byte[][] images = networkUtils.getImagensPelaQuantidade(c, 1, i.getId());
				if(images != null && images.length > 0){
					i.setIcone(images[0]);
				}
			}
			
		return lista;
		}		
	

		
	}
	
	
	/**
	 * Chains three calls on the same object: fetch, images, then characteristics. When the fetch
	 * returns null, both helpers return early and the method returns null.
	 */
	public Imovel selectImovelPorCodigoDetalhado(Context c, long id ){
		
		Imovel imovel = selectImovelPorCodigo(c, id);
		downloadImageImovel(c, imovel);
		downloadCaracteristiasDoImovel(c, imovel);
		
		return imovel;
	}
	
	/**
	 * Works in two steps: a qtd_imagem_imovel query returns how many images the property has, then
	 * exactly that many are downloaded.
	 */
	public void downloadImageImovel(Context c, Imovel imovel) {
		
		// A null property or one with id 0 returns before any request, leaving the object
		// untouched.
		if(imovel == null || imovel.getId() == 0){
			return;
		}
		
		Filter filterCodigo = new SimpleFilter<Long>("codigo", imovel.getId(), FilterOperatorType.EQUALS);
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		// Extrai a quantidade de imagens ("qt_imagens") da resposta
		br.com.calbetra.mobileframework.sdk.parser.PostProcessor<Integer> imagensImovelProcessor = new br.com.calbetra.mobileframework.sdk.parser.PostProcessor<Integer>() {

			// Holds the parsed count; getResult hands back this same list, which the caller reads
			// right after select.
			private ArrayList<Integer> integers = new ArrayList<Integer>();
			
			@Override
			public Collection<Integer> getResult() {
				
				return integers;
			}

			@Override
			public void parser(Collection<Map<String, String>> elements) {
				Integer quantidadeImagens = null;
				for(Map<String,String> map : elements){
					if(map.containsKey("qt_imagens")){
						quantidadeImagens = Integer.valueOf(map.get("qt_imagens").trim());
						break;
					}
					
				}
				integers.add(quantidadeImagens);
				
			}
		};
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("qtd_imagem_imovel");
		request.setFilter(filterCodigo);
		service.select(contextObject, request, imagensImovelProcessor);
		// Starts at 0 but may become null if the parser appended null, which is why the next check
		// tests for null.
		Integer quantidade = 0;
		if(imagensImovelProcessor.getResult() != null && imagensImovelProcessor.getResult().size() > 0) {
			ArrayList<Integer> integers = (ArrayList<Integer>) imagensImovelProcessor.getResult();
			quantidade = integers.get(0);
		}

		byte[][] images = null;
		// Skips the download when the count is null, zero or negative.
		if(quantidade != null && quantidade > 0){
			NetworkUtils networkUtils = new NetworkUtils();
			images = networkUtils.getImagensPelaQuantidade(c, quantidade, imovel.getId());
		}
		
		
		// The whole array becomes the image list and its first entry doubles as the icon. For
		// example, a count of 3 requests 3 images, and images[0] is also used as the icon.
		if(images != null && images.length > 0){
			imovel.setImagens(images);
			imovel.setIcone(images[0]);
		}
		
	}
	
	
	/**
	 * Only a null property is skipped here; an id of 0 still sends the request, unlike
	 * downloadImageImovel.
	 */
	public void downloadCaracteristiasDoImovel(Context c, Imovel imovel) {
		
		if(imovel == null){
			return;
		}
		
		Filter filterCodigo = new SimpleFilter<Long>("codigo", imovel.getId(), FilterOperatorType.EQUALS);
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		PostProcessor<CaracteristicasDoImovel> caracteristicasDoImovelProcessor = new PostProcessor<CaracteristicasDoImovel>(CaracteristicasDoImovel.class);
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("caracteristica_imovel");
		request.setFilter(filterCodigo);
		service.select(contextObject, request, caracteristicasDoImovelProcessor);		
		
	
		// Stays null when there are no rows, and setCaracteristicas then overwrites any list the
		// property already had with null.
		ArrayList<CaracteristicasDoImovel> lista = null;
		
		if(caracteristicasDoImovelProcessor.getResult() != null && caracteristicasDoImovelProcessor.getResult().size() > 0){
			lista = (ArrayList<CaracteristicasDoImovel>) caracteristicasDoImovelProcessor.getResult();
		}
		
		
		imovel.setCaracteristicas(lista);
	}
	
	/**
	 * Seleciona todas as caracteristicas disponiveis
	 * 
	 * @param c
	 * @return ArrayList<Caracteristica>
	 */
	public ArrayList<Caracteristica> selectAllOptCaracteristicas(Context c) {

		// Sends no filter, so every characteristic the entity returns is listed.
		RestService service = RestService.getInstance();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("caracteristica");
		
		PostProcessor<Caracteristica> caracteristicasProcessor = new PostProcessor<Caracteristica>(Caracteristica.class);
		service.select(new AndroidContextObject(c), request, caracteristicasProcessor);
		// There is no null check, so a null result is returned as null and callers must handle it.
		ArrayList<Caracteristica> caracteristicas = (ArrayList<Caracteristica>) caracteristicasProcessor.getResult();
		
		return caracteristicas;
	}


	/**
	 * Seleciona os imoveis dentro de um raio a partir de uma posicao
	 * 
	 * @param c
	 * @param radius
	 * @param latitude
	 * @param longitude
	 * @return ArrayList<Imovel>
	 */
	public ArrayList<Imovel> selectImoveisNear(Context c, int radius, double latitude, double longitude) {

		
		
		// Uses the listing entity with page 0 and semelhantes "N" fixed; only radius and position
		// come from the caller.
		Filter filterPagina = new SimpleFilter<Integer>("pagina", 0, FilterOperatorType.EQUALS);
		Filter filterSemelhantes = new SimpleFilter<String>("semelhantes", "N", FilterOperatorType.EQUALS);
		// The radius is sent as given; this code applies no unit conversion.
		Filter filterRaio = new SimpleFilter<Integer>("raio", radius, FilterOperatorType.EQUALS);
		Filter filterLatitude = new SimpleFilter<Double>("pos_latitude", latitude, FilterOperatorType.EQUALS);
		Filter filterLongitude = new SimpleFilter<Double>("pos_longitude", longitude, FilterOperatorType.EQUALS);
		

		List<Filter> simpleFilters =  new ArrayList<Filter>();
		simpleFilters.add(filterPagina);
		simpleFilters.add(filterSemelhantes);
		simpleFilters.add(filterRaio);
		simpleFilters.add(filterLatitude);
		simpleFilters.add(filterLongitude);
		
		CompositeFilter compositeFilter = new CompositeFilter(simpleFilters, FilterOperatorType.AND);
		
		AndroidContextObject contextObject = new AndroidContextObject(c);
		PostProcessor<Imovel> imovelProcessor = new PostProcessor<Imovel>(Imovel.class);
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("imovel");
		request.setFilter(compositeFilter);
		
		RestService service = RestService.getInstance();
		service.select(contextObject, request, imovelProcessor);
		// Returned directly, so the result may be null when nothing comes back.
		ArrayList<Imovel> imoveis = (ArrayList<Imovel>) imovelProcessor.getResult();
		return imoveis;
	}

	
	/**
	 * Seleciona todas as lojas (propaganda)
	 * 
	 * @param c
	 * @return ArrayList<Loja>
	 */
	public ArrayList<Loja> selectAllLojas(Context c) {
		
		// Sends no filter, so all stores the entity returns are listed.
		RestService service = RestService.getInstance();
		PostProcessor<Loja> lp = new PostProcessor<Loja>(Loja.class);
		QueryRequestDef
		 request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("loja");
		service.select(new AndroidContextObject(c), request, lp);
		ArrayList<Loja> list = (ArrayList<Loja>) lp.getResult();
		return list;
	}
	
	/**
	 * Seleciona os tipos de imovel que se tem disponivel
	 * 
	 * @param c
	 * @return ArrayList<TipoImovel>
	 */
	
	public ArrayList<TipoImovel> selectAllTiposImovel(Context c) {

		
		// The finalidade value is fixed to "A" for every call.
		Filter filterFinalidade = new SimpleFilter<String>("finalidade", "A", FilterOperatorType.EQUALS);
		
		RestService service = RestService.getInstance();
		
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("tipo_imovel");
		request.setFilter(filterFinalidade);
		
		PostProcessor<TipoImovel> fp = new PostProcessor<TipoImovel>(TipoImovel.class);
		service.select(new AndroidContextObject(c), request, fp);
		ArrayList<TipoImovel> tipoImovels = (ArrayList<TipoImovel>) fp.getResult();
		
		return tipoImovels;
	}
	

	
	/**
	 * Seleciona todas as faixas de valores
	 * 
	 * @param c
	 * @return ArrayList<Valor>
	 */
	public ArrayList<Valor> selectAllValores(Context c) {

		// Reads through LocalDataService instead of RestService, but still builds the same request
		// shape, including the service id.
		LocalDataService client = new LocalDataService(c);
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("faixavalor");
		PostProcessor<Valor> fp = new PostProcessor<Valor>(Valor.class);
		client.select(new AndroidContextObject(c), request, fp);

		ArrayList<Valor> valores = (ArrayList<Valor>) fp.getResult();

		return valores;
	}

	/**
	 * Seleciona todas areas 
	 * 
	 * @param c
	 * @return ArrayList<Area>
	 */
	public ArrayList<Area> selectAllAreas(Context c) {

		// Same local-source pattern as selectAllValores, with the faixaarea entity.
		LocalDataService client = new LocalDataService(c);
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("faixaarea");
		PostProcessor<Area> fp = new PostProcessor<Area>(Area.class);
		client.select(new AndroidContextObject(c), request, fp);
		ArrayList<Area> areas = (ArrayList<Area>) fp.getResult();
		return areas;
	}

	/**
	 * Seleciona todas cidades
	 * 
	 * @param c
	 * @return ArrayList<Cidade>
	 */
	public ArrayList<Cidade> selectAllCidades(Context c) {

		// Sends no filter, so all cities the entity returns are listed.
		RestService service = RestService.getInstance();
		QueryRequestDef request = new QueryRequestDef();
		
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("cidade");
		PostProcessor<Cidade> fp = new PostProcessor<Cidade>(Cidade.class);
		service.select(new AndroidContextObject(c), request, fp);
		ArrayList<Cidade> cidades = (ArrayList<Cidade>) fp.getResult();
		return cidades;
	}

	/**
	 * Seleciona os bairros de acordo com a cidade
	 * 
	 * @param c
	 * @param cidade
	 * @return ArrayList<Bairro>
	 */
	public ArrayList<Bairro> selectBairrosByCidade(Context c, String cidade) {

		// A null cidade is still added as the filter value; nothing is skipped here.
		Filter cidadesFilter = new SimpleFilter<String>("nm_cidade",cidade , FilterOperatorType.EQUALS);

		RestService service = RestService.getInstance();
		
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("bairro");
		request.setFilter(cidadesFilter);
		
		PostProcessor<Bairro> fp = new PostProcessor<Bairro>(Bairro.class);
		service.select(new AndroidContextObject(c), request, fp);

		ArrayList<Bairro> bairros = (ArrayList<Bairro>) fp.getResult();

		return bairros;
	}

	/**
	 * Seleciona todas as faixas de quantidade de quartos
	 * 
	 * @param c
	 * @return ArrayList<Quarto>
	 */
	public ArrayList<Quarto> selectAllQtdQuartos(Context c) {
		
		// Local-source lookup like selectAllValores; the result is cast and returned without a
		// null check.
		LocalDataService client = new LocalDataService(c);
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("faixanumeroquartos");
		PostProcessor<Quarto> qp = new PostProcessor<Quarto>(Quarto.class);
		client.select(new AndroidContextObject(c), request, qp);

		return (ArrayList<Quarto>) qp.getResult();
	}

	/**
	 * Seleciona todas as faixas de quantidade de vagas
	 * 
	 * @param c
	 * @return ArrayList<Vaga>
	 */
	public ArrayList<Vaga> selectAllQtdVagas(Context c) {
		
		// The request can be built before the client is created because the two are independent
		// until select joins them.
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("faixanumerovagas");
		PostProcessor<Vaga> qp = new PostProcessor<Vaga>(Vaga.class);
	
		LocalDataService client = new LocalDataService(c);
		client.select(new AndroidContextObject(c), request, qp);

		return (ArrayList<Vaga>) qp.getResult();
	}

	/**
	 * Autentica o usuario no webservice
	 * 
	 * @param c
	 * @param cpfcnpj
	 * @param senha
	 * @return AutenticacaoVistoria ou null
	 */
	public AutenticacaoVistoria vistoriaAuthentication(Context c, String cpfcnpj, String senha) {
		// Stays null unless the service returns at least one row; only the first row is used.
		AutenticacaoVistoria authentication = null;

		// Both credentials are sent as filter values on the autenticacao entity and combined with
		// AND.
		Filter filterCpfcnpj = new SimpleFilter<String>("cpf_cnpj", cpfcnpj, FilterOperatorType.EQUALS);
		Filter filterSenha = new SimpleFilter<String>("senha", senha, FilterOperatorType.EQUALS);
		
		List<Filter> simpleFilters =  new ArrayList<Filter>();
		simpleFilters.add(filterCpfcnpj);
		simpleFilters.add(filterSenha);
		
		CompositeFilter compositeFilter = new CompositeFilter(simpleFilters, FilterOperatorType.AND);
		
	
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("autenticacao");
		request.setFilter(compositeFilter);
		PostProcessor<AutenticacaoVistoria> autenticacaoProcessor = new PostProcessor<AutenticacaoVistoria>(AutenticacaoVistoria.class);
		service.select(contextObject, request, autenticacaoProcessor);
		
		if(autenticacaoProcessor.getResult() != null && autenticacaoProcessor.getResult().size() > 0){
			ArrayList<AutenticacaoVistoria> autenticacaoList = (ArrayList<AutenticacaoVistoria>) autenticacaoProcessor.getResult();
			
			authentication = autenticacaoList.get(0);
		}
		
		return authentication;

	}

	/**
	 * Seleciona todos os comodos que constam no webservice
	 * 
	 * @param c
	 * @return ArrayList<ComodoVistoria>
	 */
	public ArrayList<ComodoVistoria> selectAllComodosVistoria(Context c) {

		// Sends no filter, and the cast result is returned as is, possibly null.
		RestService service = RestService.getInstance();
	
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("comodo_vistoria");
		PostProcessor<ComodoVistoria> cProcessor = new PostProcessor<ComodoVistoria>(ComodoVistoria.class);
		service.select(new AndroidContextObject(c), request, cProcessor);
		
		return (ArrayList<ComodoVistoria>) cProcessor.getResult();
	}
	
	/**
	 * Seleciona todos os imoveis vinculados ao token de acesso
	 * 
	 * @param c
	 * @param authToken
	 * @return ArrayList<ImovelVistoria>
	 */
	public ArrayList<ImovelVistoria> selectImoveisVistoria(Context c, String authToken) {
		// The base URL is read once and reused for every thumbnail in the loop below.
		String baseImageUrl = c.getString(R.string.sj_baseImageUrl);
		ArrayList<ImovelVistoria> imoveis = null;
		

		
		Filter tokenFilter = new  SimpleFilter<String>("token", authToken, FilterOperatorType.EQUALS);

		RestService service = RestService.getInstance();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("imovel_vistoria");
		request.setFilter(tokenFilter);
		PostProcessor<ImovelVistoria> ivProcessor = new PostProcessor<ImovelVistoria>(ImovelVistoria.class);
		service.select(new AndroidContextObject(c), request, ivProcessor);
		
	
		
		// Only null is guarded; an empty result is returned as an empty list and the loop does
		// nothing.
		if (ivProcessor.getResult() != null) {
			imoveis = (ArrayList<ImovelVistoria>) ivProcessor.getResult();
			for (ImovelVistoria imovelVistoria : imoveis) {
				// Each property triggers nested requests. For example, 2 properties with 3
				// inspections each cost 1 property query, 2 inspection queries, 6 photo queries
				// and 2 thumbnail downloads.
				imovelVistoria.setVistorias(selectVistoriasPorImovel(c, imovelVistoria, authToken));
				// The thumbnail URL is the base URL, then the id, then "a"; for id 42 that is the
				// base followed by "42a".
				imovelVistoria.setImagemThumb(NetworkUtils.downloadFile(baseImageUrl+ imovelVistoria.getId() + "a"));
			}
		}


		return imoveis;
	}

	/**
	 * Seleciona todas as vistorias de acordo com o imovel selecionado
	 * 
	 * @param c
	 * @param imovel
	 * @param authToken
	 * @return ArrayList<Vistoria>
	 */
	public ArrayList<Vistoria> selectVistoriasPorImovel(
			Context c, ImovelVistoria imovel, String authToken) {

		// Inspections are filtered by both property code and token, combined with AND.
		Filter filterCdImovel = new SimpleFilter<Long>("codigo_imovel", imovel.getId(), FilterOperatorType.EQUALS);
		Filter filterToken = new SimpleFilter<String>("token", authToken, FilterOperatorType.EQUALS);
		
		List<Filter> simpleFilters =  new ArrayList<Filter>();
		simpleFilters.add(filterCdImovel);
		simpleFilters.add(filterToken);
		CompositeFilter compositeFilter = new CompositeFilter(simpleFilters, FilterOperatorType.AND);
		
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("vistoria");
		request.setFilter(compositeFilter);
		PostProcessor<Vistoria> vistoriaProcessor = new PostProcessor<Vistoria>(Vistoria.class);
		service.select(contextObject, request, vistoriaProcessor);
		ArrayList<Vistoria> vistorias = null;
		
		// A null result returns null; otherwise a fresh list is built rather than reusing the
		// processor's collection.
		if(vistoriaProcessor.getResult() != null){
			vistorias = new ArrayList<Vistoria>();
			// Insere no inicio, invertendo a ordem recebida
			for (Vistoria vistoria : vistoriaProcessor.getResult()) {
				// Photos are fetched before each inspection is inserted, one request per
				// inspection.
				vistoria.setFotos(selectFotosPorVistoria(c,vistoria, authToken));
				vistorias.add(0, vistoria);
			}
		}
		

		return vistorias;
	}

	/**
	 * Seleciona todas as fotos de acordo com a vistoria selecionada
	 * 
	 * @param c
	 * @param vistoria
	 * @param authToken
	 * @return ArrayList<FotoVistoria>
	 */
	public ArrayList<FotoVistoria> selectFotosPorVistoria(Context c,
			Vistoria vistoria, String authToken) {
		// The base photo URL is read once per call and prefixed to every photo code.
		String baseVistoriaImageUrl = c.getString(R.string.sj_fotoVistoriaUrl);
		
	
		// Photos are matched on inspection id, property id and token together.
		Filter filterVistoria = new SimpleFilter<Long>("id_vistoria", vistoria.getCdVistoria(), FilterOperatorType.EQUALS);
		Filter filterImovel = new SimpleFilter<Long>("id_imovel", vistoria.getCdImovel(), FilterOperatorType.EQUALS);
		Filter filterToken = new SimpleFilter<String>("token", authToken, FilterOperatorType.EQUALS);
		
		List<Filter> simpleFilters =  new ArrayList<Filter>();
		simpleFilters.add(filterVistoria);
		simpleFilters.add(filterImovel);
		simpleFilters.add(filterToken);
		CompositeFilter compositeFilter = new CompositeFilter(simpleFilters, FilterOperatorType.AND);
		
		AndroidContextObject contextObject = new AndroidContextObject(c);
		RestService service = RestService.getInstance();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId(c.getString(R.string.mf_serviceId));
		request.setEntityId("foto_vistoria");
		request.setFilter(compositeFilter);
		PostProcessor<FotoVistoria> fotoProcessor = new PostProcessor<FotoVistoria>(FotoVistoria.class);
		service.select(contextObject, request, fotoProcessor);
		ArrayList<FotoVistoria> fotos = null;
		
		// A null result returns null; otherwise each photo in the processor's own list is updated
		// in place and that list is returned.
		if(fotoProcessor.getResult() != null){
			fotos = (ArrayList<FotoVistoria>) fotoProcessor.getResult();
			for (FotoVistoria foto : fotos) {
				// The base URL is concatenated into the format string, so it must contain no '%'
				// characters. For cdFoto 7, the result is the base followed by "7".
				foto.setFotoUrl(String.format(baseVistoriaImageUrl + "%s",foto.getCdFoto()));
			}
		}

		return fotos;
	}
	
	
	
	/**
	 * A private inner subclass used for every request in this class; it changes only device ID
	 * reporting.
	 */
	private class AndroidContextObject extends  br.com.calbetra.mobileframework.sdk.context.android.AndroidContextObject{
		 public AndroidContextObject(Context c) {
			 super(c);
		}

		@Override
		public String getDeviceID() {
		// A null device ID from the base class is replaced by a fixed string, while any non-null
		// value passes through unchanged.
		String did = super.getDeviceID();
		if(did == null){
		did = "ANDROID_VIRTUAL_DEVICE";
		}
        return did;
		}
	}
	

}
