/*
 * Tests RestService's URL building, its select round trip to ReplacementServer and its XML row
 * parsing, plus how AndroidContextObject fills fields from package metadata. The contexto stub
 * fixes every device and app value, so generateUrl's output can be compared with a literal: entity
 * path, device parameters, then fields, filter and order, each dropped when empty.
 */
package br.com.calbetra.mobileframework.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import br.com.calbetra.mobileframework.sdk.context.ContextObject;
import br.com.calbetra.mobileframework.sdk.context.android.AndroidContextObject;
import br.com.calbetra.mobileframework.sdk.parser.PostProcessor;
import br.com.calbetra.mobileframework.sdk.query.QueryRequestDef;
import br.com.calbetra.mobileframework.sdk.query.filter.FilterOperatorType;
import br.com.calbetra.mobileframework.sdk.query.filter.SimpleFilter;
import br.com.calbetra.mobileframework.sdk.query.order.OrderByOperatorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

	private static final String INICIO = "http://h/svc/crud/select";
	/**
	 * Device parameters: the app id, then the device id joined by '|' with the OS name, OS
	 * version, manufacturer and model, in the order the stub returns them; the app version does
	 * not appear.
	 */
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
		// The null field is dropped, so fields lists only a|b.
		request.setReturnFields(Arrays.asList("a", null, "b"));
		request.setFilter(new SimpleFilter<String>("cidade", "X", FilterOperatorType.EQUALS));
		Map<String, OrderByOperatorType> ordem = new LinkedHashMap<String, OrderByOperatorType>();
		ordem.put("nome", OrderByOperatorType.ASC);
		// The empty key is skipped; the LinkedHashMap keeps insertion order, so nome comes before
		// preco.
		ordem.put("", OrderByOperatorType.ASC);
		ordem.put("preco", OrderByOperatorType.DESC);
		request.setOrderBy(ordem);
		assertEquals(INICIO + "/imovel" + DISPOSITIVO + "&fields=a|b&filter={cidade.eq.(X)}&order={nome.asc|preco.desc}",
				new RestService().generateUrl(request, contexto));
	}

	@Test
	public void selectNoServidorVoltaNaOrdemPedida() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId("sjmobile");
		request.setEntityId("bairro");
		Map<String, OrderByOperatorType> ordem = new LinkedHashMap<String, OrderByOperatorType>();
		ordem.put("nm_cidade", OrderByOperatorType.ASC);
		ordem.put("nome", OrderByOperatorType.DESC);
		request.setOrderBy(ordem);
		final List<String> nomes = new ArrayList<String>();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d");
		// select must return true and pass the parsed rows to parser; nomes collects each row's
		// nome in the order received.
		assertTrue(new RestService().select(new AndroidContextObject(RuntimeEnvironment.getApplication()), request, new PostProcessor<String>() {
			public void parser(Collection<Map<String, String>> rows) {
				for (Map<String, String> r : rows) {
					nomes.add(r.get("nome"));
				}
			}
			public Collection<String> getResult() { return nomes; }
		}));
		// The list falls into two runs, Icarai to Cumbuco and Papicu to Aldeota, each descending
		// by nome but not descending across the break, so it only matches if the server sorts by
		// nm_cidade first and nome second.
		assertEquals(Arrays.asList("Icarai", "Cumbuco", "Papicu", "Meireles", "Centro", "Aldeota"), nomes);
	}

	@Test
	public void contextoSemMetaDadosDeixaOsCamposNulos() {
		// One package has no metadata; the other holds only appID, stored as the int 7.
		String[] pacotes = { "br.com.semmeta", "br.com.soappid" };
		for (final String pacote : pacotes) {
			PackageInfo info = new PackageInfo();
			info.packageName = pacote;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pacote;
			if (pacote.endsWith("appid")) {
				info.applicationInfo.metaData = new Bundle();
				info.applicationInfo.metaData.putInt("br.com.calbetra.mobileframework.sdk.appID", 7);
			}
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			ContextObject semMeta = new AndroidContextObject(new ContextWrapper(RuntimeEnvironment.getApplication()) {
				public String getPackageName() { return pacote; }
			});
			assertEquals(pacote.endsWith("appid") ? "7" : null, semMeta.getAppID());
			assertNull(semMeta.getServiceID());
			assertNull(semMeta.getBaseUrl());
		}
	}

	@Test
	public void urlSemEntidadeNemFiltroVazio() {
		QueryRequestDef request = new QueryRequestDef();
		request.setServiceId("svc");
		request.setEntityId("");
		request.setFilter(new SimpleFilter<String>("cidade", "", FilterOperatorType.EQUALS));
		// An empty entity id adds no path segment and a filter on an empty value adds no filter
		// parameter, leaving only INICIO and DISPOSITIVO.
		assertEquals(INICIO + DISPOSITIVO, new RestService().generateUrl(request, contexto));
	}

	@Test
	public void parserGuardaSoElementosComAtributosELimpaAColecao() throws Throwable {
		RestService service = new RestService();
		// collection is static, yet after two calls it holds only the three rows of the second
		// document, so each call must clear it first.
		service.parserProcessResult("<r><row id=\"0\"/></r>");
		// Elements with attributes are kept: both rows and sub, which becomes its own entry with
		// x=3; vazio has none and is dropped.
		service.parserProcessResult("<rows><row id=\"1\" nome=\"a\"/><vazio/><row id=\"2\"><sub x=\"3\"/></row></rows>");
		assertEquals(3, RestService.collection.size());
		assertEquals("a", RestService.collection.get(0).get("nome"));
		assertEquals("2", RestService.collection.get(1).get("id"));
		assertEquals("3", RestService.collection.get(2).get("x"));
	}

}
