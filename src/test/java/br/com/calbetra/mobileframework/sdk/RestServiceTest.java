package br.com.calbetra.mobileframework.sdk;

import static org.junit.Assert.assertEquals;

import br.com.calbetra.mobileframework.sdk.context.ContextObject;
import br.com.calbetra.mobileframework.sdk.query.QueryRequestDef;
import br.com.calbetra.mobileframework.sdk.query.filter.FilterOperatorType;
import br.com.calbetra.mobileframework.sdk.query.filter.SimpleFilter;
import br.com.calbetra.mobileframework.sdk.query.order.OrderByOperatorType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

	private static final String INICIO = "http://h/svc/crud/select";
	private static final String DISPOSITIVO = "?applicationId=app&deviceId=d|os|1|fab|mod";

	private final ContextObject contexto = new ContextObject() {
		public String getDeviceID() { return "d"; }
		public String getManufacturer() { return "fab"; }
		public String getModel() { return "mod"; }
		public String getOSName() { return "os"; }
		public String getOSVersion() { return "1"; }
		public String getAppID() { return "app"; }
		public String getAppVersion() { return "v"; }
		public String getServiceID() { return "svc"; }
		public String getBaseUrl() { return "http://h"; }
		public void setAttribute(String attName, Object attValue) { }
		public Object getAttribute(String attName) { return null; }
	};

	@Test
	public void urlLevaEntidadeCamposFiltroEOrdem() {
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId("svc");
		request.setEntityId("imovel");
		request.setReturnFields(Arrays.asList("a", null, "b"));
		request.setFilter(new SimpleFilter<String>("cidade", "X", FilterOperatorType.EQUALS));
		Map<String, OrderByOperatorType> ordem = new LinkedHashMap<String, OrderByOperatorType>();
		ordem.put("nome", OrderByOperatorType.ASC);
		ordem.put("", OrderByOperatorType.ASC);
		ordem.put("preco", OrderByOperatorType.DESC);
		request.setOrderBy(ordem);
		assertEquals(INICIO + "/imovel" + DISPOSITIVO + "&fields=a|b&filter={cidade.eq.(X)}&order={nome.asc|preco.desc}",
				new RestService().generateUrl(request, contexto));
	}

	@Test
	public void urlSemEntidadeNemFiltroVazio() {
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId("svc");
		request.setEntityId("");
		request.setFilter(new SimpleFilter<String>("cidade", "", FilterOperatorType.EQUALS));
		assertEquals(INICIO + DISPOSITIVO, new RestService().generateUrl(request, contexto));
	}

	@Test
	public void parserGuardaSoElementosComAtributosELimpaAColecao() throws Throwable {
		RestService service = new RestService();
		service.parserProcessResult("<r><row id=\"0\"/></r>");
		service.parserProcessResult("<rows><row id=\"1\" nome=\"a\"/><vazio/><row id=\"2\"><sub x=\"3\"/></row></rows>");
		assertEquals(3, RestService.collection.size());
		assertEquals("a", RestService.collection.get(0).get("nome"));
		assertEquals("2", RestService.collection.get(1).get("id"));
		assertEquals("3", RestService.collection.get(2).get("x"));
	}

}
