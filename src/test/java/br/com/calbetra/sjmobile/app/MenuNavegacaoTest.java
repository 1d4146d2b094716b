/*
 * Puts each screen in TELAS through the shared navegacao menu and checks its six items. The five
 * ENTRADAS are paired by index with DESTINOS; an entry whose destination is the screen itself must
 * start nothing. Contato must start a plain-text ACTION_SEND intent whose only recipient is
 * EMAILS[t] for that screen.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The navegacao menu of every screen that inflates it: each entry opens its screen (none for the
 * screen itself) and "contato" sends the e-mail intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuNavegacaoTest {

	/**
	 * TELAS and EMAILS are parallel arrays, so a screen added here needs its address at the same
	 * index.
	 */
	private static final Class<?>[] TELAS = { Sobre.class, Busca.class, ListaImoveis.class, DetalhesImovel.class,
			LocalizacaoImovel.class, Relacionados.class, ListaMeusImoveis.class, ListaMinhasPesquisas.class,
			VistoriaListaImoveis.class, VistoriaImovelDetalhe.class, VistoriaImovelVistorias.class,
			VistoriaDetalheVistoria.class, VistoriaFotoDetalhe.class };
	private static final int[] ENTRADAS = { R.id.inicio, R.id.institucional, R.id.favImoveis, R.id.favPesquisas,
			R.id.realidadeAumentada };
	private static final Class<?>[] DESTINOS = { Home.class, Sobre.class, ListaMeusImoveis.class,
			ListaMinhasPesquisas.class, Redor.class };
	/** The address each screen of TELAS writes to, in its order. */
	private static final String[] EMAILS = { "atendimento@imobiliaria.example", "contato@empresa.example",
			"atendimento@imobiliaria.example", "atendimento@empresa.example", "contact@company.example",
			"atendimento@imobiliaria.example", "atendimento@imobiliaria.example", "atendimento@imobiliaria.example",
			"atendimento@imobiliaria.example", "atendimento@imobiliaria.example", "atendimento@imobiliaria.example",
			"atendimento@empresa.example", "contato@imobiliaria.example" };

	@Before
	public void iniciar() {
		Telas.prepararFunctions();
	}

	@Test
	public void cadaEntradaAbreSeuDestino() {
		for (int t = 0; t < TELAS.length; t++) {
			Class<?> tela = TELAS[t];
			// get() without setup() only constructs the activity, so the menu code must work
			// without onCreate having run.
			Activity activity = Robolectric.buildActivity(tela.asSubclass(Activity.class)).get();
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			// Six items: the five entries plus contato.
			assertEquals(tela.getSimpleName(), 6, menu.size());
			for (int i = 0; i < ENTRADAS.length; i++) {
				activity.onOptionsItemSelected(menu.findItem(ENTRADAS[i]));
				// getNextStartedActivity removes the intent it returns, so each check sees only
				// what the latest selection started.
				Intent aberta = shadowOf(activity).getNextStartedActivity();
				// For example, Sobre choosing institucional must start nothing.
				if (DESTINOS[i] == tela) {
					assertNull(tela.getSimpleName(), aberta);
				} else {
					assertNotNull(tela.getSimpleName() + " " + DESTINOS[i].getSimpleName(), aberta);
					assertEquals(tela.getSimpleName(), DESTINOS[i].getName(), aberta.getComponent().getClassName());
				}
			}
			activity.onOptionsItemSelected(menu.findItem(R.id.contato));
			Intent email = shadowOf(activity).getNextStartedActivity();
			assertEquals(tela.getSimpleName(), Intent.ACTION_SEND, email.getAction());
			assertEquals("text/plain", email.getType());
			assertArrayEquals(tela.getSimpleName(), new String[] { EMAILS[t] }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}
}
