/*
 * Drives the tenant's inspection screens end to end against the replacement server: login,
 * properties, inspections, photos and closing. Each screen is built by hand from the intent the
 * previous one started, and abrir checks that intent's target. AsyncTask work is held in a paused
 * executor and released only by rodar. Toasts are read after the throttle's clock has been
 * advanced. The model singleton is logged out before each test. noServidor reads the server back
 * to check what the screens sent, and it needs a logged-in session.
 */
package br.com.calbetra.sjmobile.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mf.SJVistoriaModelContext;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;
import br.com.calbetra.sjmobile.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * The inspection module as a tenant uses it, from Home's Vistoria entry, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class VistoriaTest {

	/**
	 * This is a singleton, so its session would carry from one test to the next unless iniciar
	 * logs it out.
	 */
	private final SJVistoriaModelContext modelo = SJVistoriaModelContext.getInstance();
	/**
	 * Holds every AsyncTask's background work until runAll is called; a new one is made for each
	 * test.
	 */
	private PausedExecutorService tarefas;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		// Clears whatever session the previous test left in the shared model.
		modelo.logout();
		tarefas = new PausedExecutorService();
		// From here on AsyncTask work waits in tarefas, so a screen stays in its loading state
		// until rodar runs.
		ShadowPausedAsyncTask.overrideExecutor(tarefas);
	}

	/** Runs the AsyncTasks and the main looper until neither has work left. */
	private void rodar() {
		// Each round idles the looper, which can queue new tasks from onPostExecute or from posted
		// clicks, and then runs all queued tasks. The loop stops when a round of runAll finds
		// nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tarefas.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest toast; lets the two seconds of Functions' toast throttle pass. */
	private static String aviso() {
		// The toast is already recorded. The three-second advance frees the throttle so that the
		// test's next toast is shown.
		Telas.proximoToast();
		return ShadowToast.getTextOfLatestToast();
	}

	/** A tap on the field: it takes the focus (Robolectric keeps the activity's own focus apart). */
	private static EditText focar(Activity tela, int campo) {
		EditText e = (EditText) tela.findViewById(campo);
		e.requestFocus();
		shadowOf(tela).setCurrentFocus(e);
		return e;
	}

	private static void digitar(Activity tela, int campo, String texto) {
		EditText e = focar(tela, campo);
		// The field is cleared first and then filled one character at a time, so any TextWatcher
		// on it sees each keystroke as typing would.
		e.setText("");
		for (char c : texto.toCharArray()) {
			e.append(String.valueOf(c));
		}
	}

	private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
		// A navigation to the wrong screen fails here, before any activity is built from that
		// intent.
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	private static Intent proxima(Activity tela) {
		// This removes the intent it returns, so a second call gives the next start or null.
		return shadowOf(tela).getNextStartedActivity();
	}

	private static Intent imovel(Class<?> tela, long id) {
		// imovelId is stored as a long; readers use getLongExtra with 0 as the default.
		return new Intent(RuntimeEnvironment.getApplication(), tela).putExtra("imovelId", id);
	}

	private VistoriaLogin telaDeLogin() {
		// The login is reached through Home's Vistoria entry, and rodar lets the login screen's
		// loading task finish.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.vistoria).performClick();
		VistoriaLogin tela = abrir(VistoriaLogin.class, proxima(home));
		rodar();
		return tela;
	}

	private VistoriaLogin login(String cpfcnpj, String senha) {
		VistoriaLogin tela = telaDeLogin();
		digitar(tela, R.id.cpfcnpj, cpfcnpj);
		digitar(tela, R.id.senha, senha);
		// rodar runs the login request and its result, which may start the next screen or show a
		// toast.
		tela.findViewById(R.id.btnAcessar).performClick();
		rodar();
		return tela;
	}

	/** A tenant with two properties, who goes through the list and the property's tabs, and one with one. */
	private static final String[][] INQUILINOS = { { "12345678909", "1234" }, { "98765432100", "abcd" } };

	/** The inspections of the tenant's first property, reached as the login leads there. */
	private VistoriaImovelVistorias vistoriasDe(String[] inquilino) {
		// Frees the toast throttle left by an earlier round of the caller's loop.
		Telas.proximoToast();
		Intent intent = proxima(login(inquilino[0], inquilino[1]));
		// The first tenant lands on the list. Row 0 opens the detail, whose Imóvel tab content
		// intent leads to the inspections. A tenant with one property gets that intent from the
		// login itself.
		if (intent.getComponent().getClassName().equals(VistoriaListaImoveis.class.getName())) {
			VistoriaListaImoveis lista = abrir(VistoriaListaImoveis.class, intent);
			// Lays out the list so that getChildAt(0) is not null.
			shadowOf(Looper.getMainLooper()).idle();
			((ViewGroup) lista.findViewById(R.id.listarImoveisVistoria)).getChildAt(0).performClick();
			TabHost abas = abrir(VistoriaImovelDetalhe.class, proxima(lista)).getTabHost();
			intent = shadowOf(shadowOf(abas).getSpecByTag("Imóvel")).getContentAsIntent();
		}
		return abrir(VistoriaImovelVistorias.class, intent);
	}

	/** The list a screen returns to: that of the same property. */
	private static VistoriaImovelVistorias voltaAsVistorias(Activity tela, long imovelId) {
		VistoriaImovelVistorias vistorias = abrir(VistoriaImovelVistorias.class, proxima(tela));
		// Each screen must return to the inspections of the same property it came from.
		assertEquals(imovelId, vistorias.getIntent().getLongExtra("imovelId", 0));
		return vistorias;
	}

	private static long imovelId(Activity tela) {
		return tela.getIntent().getLongExtra("imovelId", 0);
	}

	/** Opens an inspection of the property with no photo, as VistoriaDetalheVistoria sends it. */
	private Vistoria abrirVistoria(long imovelId, String tipo) {
		// The id is 0 and the photo list is empty. The 300 is the cagece that the edit test
		// expects to stay unchanged.
		Vistoria v = new Vistoria(0, imovelId, "01/03/2014", tipo, "Maria", 1500, 300, 2, true, "Maria", false);
		v.setFotos(new ArrayList<FotoVistoria>());
		// The inspection is registered in the model, where the screens read it; the test fails if
		// the model refuses it.
		assertTrue(modelo.addVistoria(v));
		return v;
	}

	/** Logs in through the model and opens an inspection of 101. */
	private Vistoria abrirVistoria(String tipo) {
		// Logs in directly through the model, so no screens are walked; the CPF is given with its
		// punctuation.
		assertTrue(modelo.login(RuntimeEnvironment.getApplication(), "123.456.789-09", "1234"));
		return abrirVistoria(101, tipo);
	}

	/** The inspections of the property as the replacement holds them, newest first. */
	private List<Vistoria> noServidor(long imovelId) {
		// The property is built from the id alone, with the other fields null. The token comes
		// from getUserAuth, so a login must have happened first.
		ImovelVistoria imovel = new ImovelVistoria((int) imovelId, null, null, true);
		return new MFFacade().selectVistoriasPorImovel(RuntimeEnvironment.getApplication(), imovel, modelo.getUserAuth().getToken());
	}

	private static AdapterView<?> lista(Activity vistorias) {
		return (AdapterView<?>) vistorias.findViewById(R.id.listVistorias);
	}

	private static View linha(AdapterView<?> lista, int posicao) {
		// Asks the adapter for a fresh row with no view to reuse, so this works even for rows the
		// list has not laid out.
		return lista.getAdapter().getView(posicao, null, lista);
	}

	@Test
	public void login() {
		// Turned while its text loads
		ActivityController<VistoriaLogin> girada = Robolectric.buildActivity(VistoriaLogin.class).setup();
		// The waiting dialog that the fresh login screen shows while its text loads.
		Dialog aguarde = ShadowDialog.getLatestDialog();
		// recreate destroys the screen while its dialog is still showing, and the old dialog must
		// not remain shown.
		girada.recreate();
		assertFalse(aguarde.isShowing());

		VistoriaLogin tela = telaDeLogin();
		WebView texto = (WebView) tela.findViewById(R.id.txtConfirmacao);
		// The explanation is loaded into the WebView as data with a base URL.
		assertTrue(shadowOf(texto).getLastLoadDataWithBaseURL().data.startsWith("Informe o CPF"));
		focar(tela, R.id.cpfcnpj);
		focar(tela, R.id.senha);
		// Both fields have been focused but are still empty.
		tela.findViewById(R.id.btnAcessar).performClick();
		assertTrue(aviso().startsWith("Preencha os campos"));

		tela = login("12345678909", "errada");
		assertTrue(aviso().startsWith("Não foi possível efetuar o login"));
		// A failed login also clears the password field.
		assertEquals("", ((EditText) tela.findViewById(R.id.senha)).getText().toString());

		// The first tenant's login opens the property list. The second has one property, 107, and
		// goes straight to its inspections.
		abrir(VistoriaListaImoveis.class, proxima(login("12345678909", "1234")));
		Intent unico = proxima(login("98765432100", "abcd"));
		assertEquals(107, abrir(VistoriaImovelVistorias.class, unico).getIntent().getLongExtra("imovelId", 0));

		tela = login("11222333000181", "5678");
		assertTrue(aviso().startsWith("Este usuário não possui imóveis"));
		// A user with no property gets a toast, and the login screen closes.
		assertTrue(tela.isFinishing());
	}

	@Test
	public void esqueciSenha() {
		VistoriaLogin login = telaDeLogin();
		// The CPF field holds the focus when the forgotten-password button is tapped.
		focar(login, R.id.cpfcnpj);
		login.findViewById(R.id.btnEsqueci).performClick();
		Intent intent = proxima(login);
		VistoriaEsqueciSenha tela = abrir(VistoriaEsqueciSenha.class, intent);
		focar(tela, R.id.cpfcnpj);
		tela.findViewById(R.id.btnConfirmar).performClick();
		assertTrue(aviso().startsWith("Preencha o campo"));

		digitar(tela, R.id.cpfcnpj, "12345678909");
		tela.findViewById(R.id.btnConfirmar).performClick();
		rodar();
		assertTrue(aviso().startsWith("Será enviado ao seu email"));
		// After the success toast, the screen moves back to the login.
		abrir(VistoriaLogin.class, proxima(tela));

		// The same intent builds a new screen for the failing case.
		tela = abrir(VistoriaEsqueciSenha.class, intent);
		digitar(tela, R.id.cpfcnpj, "11111111111");
		tela.findViewById(R.id.btnConfirmar).performClick();
		rodar();
		assertTrue(aviso().startsWith("Não foi possível se comunicar"));
		// An unknown CPF gives the communication error toast, and the screen closes.
		assertTrue(tela.isFinishing());

		// Turned while the request runs: the waiting dialog goes with the old screen
		ActivityController<VistoriaEsqueciSenha> girada = Robolectric.buildActivity(VistoriaEsqueciSenha.class, intent).setup();
		digitar(girada.get(), R.id.cpfcnpj, "12345678909");
		girada.get().findViewById(R.id.btnConfirmar).performClick();
		Dialog aguarde = ShadowDialog.getLatestDialog();
		// The click showed the waiting dialog, and the request is still held in tarefas. recreate
		// must dismiss the dialog, and rodar then delivers the success toast to the new screen.
		girada.recreate();
		assertFalse(aguarde.isShowing());
		rodar();
		assertTrue(aviso().startsWith("Será enviado ao seu email"));
	}

	@Test
	public void imovelComSuasVistoriasEFotos() {
		VistoriaListaImoveis lista = abrir(VistoriaListaImoveis.class, proxima(login("12345678909", "1234")));
		// Idling lays out the property list so its first row exists.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) lista.findViewById(R.id.listarImoveisVistoria)).getChildAt(0).performClick();
		VistoriaImovelDetalhe detalhe = abrir(VistoriaImovelDetalhe.class, proxima(lista));
		TabHost abas = detalhe.getTabHost();
		// The tabs host activities, so each tab's content intent is taken from its spec and opened
		// by hand.
		VistoriaImovelVistorias vistorias = abrir(VistoriaImovelVistorias.class, shadowOf(shadowOf(abas).getSpecByTag("Imóvel")).getContentAsIntent());
		AdapterView<?> listaVistorias = (AdapterView<?>) vistorias.findViewById(R.id.listVistorias);
		// Property 101 has two inspections.
		assertEquals(2, listaVistorias.getCount());

		// The Fotos tab shows the newest inspection of 101, the 2nd, with one photo
		VistoriaImovelFotos fotos = abrir(VistoriaImovelFotos.class, shadowOf(shadowOf(abas).getSpecByTag("Fotos")).getContentAsIntent());
		AdapterView<?> grade = (AdapterView<?>) fotos.findViewById(R.id.fotosGrid);
		assertEquals(1, grade.getCount());
		// With no open inspection, the button for adding photos is hidden.
		assertEquals(View.GONE, fotos.findViewById(R.id.btnAddFoto).getVisibility());
		// Loads the grid's images and lays out its cells before the tap.
		rodar();
		grade.getChildAt(0).performClick();
		// Tapping a cell opens a dialog whose slide shows the photos.
		Dialog galeria = ShadowDialog.getLatestDialog();
		AdapterView<?> slide = (AdapterView<?>) galeria.findViewById(R.id.imageSlide);
		ViewGroup foto = (ViewGroup) linha(slide, 0);
		assertEquals("Detalhe", ((TextView) foto.getChildAt(1)).getText().toString());
		foto.getChildAt(1).performClick();
		VistoriaFotoDetalhe detalheFoto = abrir(VistoriaFotoDetalhe.class, proxima(fotos));
		assertEquals("Sem observações", ((TextView) detalheFoto.findViewById(R.id.comentarios)).getText().toString());
		// A photo of a closed inspection is read-only: send and remove are hidden.
		assertEquals(View.INVISIBLE, detalheFoto.findViewById(R.id.enviarDetalhesFoto).getVisibility());
		assertEquals(View.INVISIBLE, detalheFoto.findViewById(R.id.removerFoto).getVisibility());

		// A tap on the inspection of the second property opens its photos
		vistorias = abrir(VistoriaImovelVistorias.class, imovel(VistoriaImovelVistorias.class, 106));
		listaVistorias = (AdapterView<?>) vistorias.findViewById(R.id.listVistorias);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the first inspection of 106 carries vistoriaID 3 to the photos screen, which
		// shows one photo.
		listaVistorias.performItemClick(listaVistorias.getChildAt(0), 0, 0);
		Intent tocada = proxima(vistorias);
		assertEquals(3, tocada.getLongExtra("vistoriaID", 0));
		assertEquals(1, ((AdapterView<?>) abrir(VistoriaImovelFotos.class, tocada).findViewById(R.id.fotosGrid)).getCount());

		// The Fotos tab of a property with no inspection yet
		login("98765432100", "abcd");
		// The login has switched the session to the second tenant before 107's tabs are built.
		abas = abrir(VistoriaImovelDetalhe.class, imovel(VistoriaImovelDetalhe.class, 107)).getTabHost();
		fotos = abrir(VistoriaImovelFotos.class, shadowOf(shadowOf(abas).getSpecByTag("Fotos")).getContentAsIntent());
		assertEquals(0, ((AdapterView<?>) fotos.findViewById(R.id.fotosGrid)).getCount());
		// There are zero photos and still no add button.
		assertEquals(View.GONE, fotos.findViewById(R.id.btnAddFoto).getVisibility());
	}

	@Test
	public void linhaReaproveitadaMostraSuaImagem() {
		VistoriaListaImoveis lista = abrir(VistoriaListaImoveis.class, proxima(login("12345678909", "1234")));
		// A property whose thumbnail did not load
		modelo.getImoveis().get(1).setImagemThumb(null);
		AdapterView<?> imoveis = (AdapterView<?>) lista.findViewById(R.id.listarImoveisVistoria);
		View linha = imoveis.getAdapter().getView(0, null, imoveis);
		// Row 0's view is reused for row 1, whose thumbnail was set to null. The placeholder icon
		// must replace row 0's image.
		imoveis.getAdapter().getView(1, linha, imoveis);
		ImageView miniatura = (ImageView) linha.findViewById(R.id.ImageThumbImovel);
		assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(miniatura.getDrawable()).getCreatedFromResId());

		// A grid cell shows a photo already in memory while the download of its former photo runs
		AdapterView<?> grade = (AdapterView<?>) abrir(VistoriaImovelFotos.class,
				imovel(VistoriaImovelFotos.class, 101).putExtra("vistoriaID", 1L)).findViewById(R.id.fotosGrid);
		FotoVistoria primeira = (FotoVistoria) grade.getAdapter().getItem(0);
		// The first photo's bytes are fetched now, so they are already in memory before any cell
		// is bound.
		primeira.setFoto(NetworkUtils.downloadFile(primeira.getFotoUrl()));
		View celula = grade.getAdapter().getView(1, null, grade);
		// The cell made for photo 1 starts that photo's download and is then reused for photo 0.
		// After rodar, the finished download must not replace photo 0's image.
		grade.getAdapter().getView(0, celula, grade);
		rodar();
		Bitmap mostrada = ((BitmapDrawable) ((ImageView) celula.findViewById(R.id.fotoVistoria)).getDrawable()).getBitmap();
		// The bitmap shown must have been decoded from photo 0's own bytes.
		assertArrayEquals(primeira.getFoto(), shadowOf(mostrada).getCreatedFromBytes());
	}

	@Test
	public void adicionarVistoria() {
		for (String[] inquilino : INQUILINOS) {
			VistoriaImovelVistorias vistorias = vistoriasDe(inquilino);
			long id = imovelId(vistorias);
			// With no open inspection, adding leads to the terms first.
			vistorias.findViewById(R.id.btnAddVistoria).performClick();
			VistoriaTermos termos = abrir(VistoriaTermos.class, proxima(vistorias));
			termos.findViewById(R.id.btnConfirmar).performClick();
			VistoriaDetalheVistoria detalhe = abrir(VistoriaDetalheVistoria.class, proxima(termos));
			assertEquals("adicionar", detalhe.getIntent().getStringExtra("tipo"));
			// tpLocacao gives the type L that is then read on the server.
			detalhe.findViewById(R.id.tpLocacao).performClick();
			digitar(detalhe, R.id.leituraCoelce, "1500");
			digitar(detalhe, R.id.leituraCagece, "300");
			digitar(detalhe, R.id.chaveImovel, "2");
			detalhe.findViewById(R.id.enviarDados).performClick();
			rodar();
			// After the send, a dialog asks how to go on with the photos.
			AlertDialog opcoes = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Insira as fotos da sua vistoria.", shadowOf(opcoes).getTitle());
			Vistoria nova = noServidor(id).get(0);
			assertTrue(nova.isVistoriaAberta());
			assertEquals("L", nova.getTpVistoria());
			assertEquals(1500, nova.getCoelce());

			// "Adicionar Depois"
			shadowOf(opcoes).clickOnItem(2);
			// The list is built for the same property the inspection belongs to.
			View primeira = linha(lista(voltaAsVistorias(detalhe, id)), 0);
			assertTrue(((TextView) primeira.findViewById(R.id.tituloVistoria)).getText().toString().startsWith("Minha Vistoria em"));
			// An open inspection is titled as the tenant's own and keeps its edit button.
			assertEquals(View.VISIBLE, primeira.findViewById(R.id.btnEditVistoria).getVisibility());
		}
	}

	@Test
	public void editarVistoriaDuasVezes() {
		for (String[] inquilino : INQUILINOS) {
			VistoriaImovelVistorias vistorias = vistoriasDe(inquilino);
			long id = imovelId(vistorias);
			// Opened through the model, so the list's first row is this open inspection.
			abrirVistoria(id, "L");
			for (String coelce : new String[] { "1620", "1700" }) {
				linha(lista(vistorias), 0).findViewById(R.id.btnEditVistoria).performClick();
				// The start is read from the application's record of started activities rather
				// than from the list screen's.
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				VistoriaDetalheVistoria detalhe = abrir(VistoriaDetalheVistoria.class, intent);
				String data = ((TextView) detalhe.findViewById(R.id.dataVistoria)).getText().toString();
				// The date shows as day/month/year followed by the time to the second.
				assertTrue(data, data.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
				digitar(detalhe, R.id.leituraCoelce, coelce);
				detalhe.findViewById(R.id.enviarDados).performClick();
				rodar();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
				// The returned list replaces the old one, so the second round edits from a freshly
				// built screen.
				vistorias = voltaAsVistorias(detalhe, id);
				assertEquals(coelce, ((TextView) linha(lista(vistorias), 0).findViewById(R.id.coelce)).getText().toString());
				Vistoria editada = noServidor(id).get(0);
				assertEquals(Integer.parseInt(coelce), editada.getCoelce());
				// Only coelce was typed, so cagece and the type stay as they were opened.
				assertEquals(300, editada.getCagece());
				assertEquals("L", editada.getTpVistoria());
			}
		}
	}

	@Test
	public void adicionarERemoverFotos() throws Exception {
		for (String[] inquilino : INQUILINOS) {
			VistoriaImovelVistorias vistorias = vistoriasDe(inquilino);
			long id = imovelId(vistorias);
			Vistoria aberta = abrirVistoria(id, "E");
			// With an inspection open, adding offers a photo source, and item 0 is the camera.
			vistorias.findViewById(R.id.btnAddVistoria).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent camera = shadowOf(vistorias).getNextStartedActivityForResult().intent;
			// A camera result without the data extra cannot be read.
			shadowOf(vistorias).receiveResult(camera, Activity.RESULT_OK, new Intent());
			assertEquals("Falha ao ler a foto.", aviso());
			Bitmap tirada = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// The 64x48 bitmap comes back as the JPEG bytes in the imagem extra.
			shadowOf(vistorias).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", tirada));
			Intent comFoto = proxima(vistorias);
			byte[] jpeg = comFoto.getByteArrayExtra("imagem");
			// JPEG data starts with the marker bytes FF D8.
			assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
			VistoriaFotoDetalhe foto = abrir(VistoriaFotoDetalhe.class, comFoto);
			foto.findViewById(R.id.enviarDetalhesFoto).performClick();
			// A photo needs a comment before it is sent.
			assertTrue(aviso().startsWith("Preencha o campo comentários"));
			digitar(foto, R.id.comentarios, "Piso riscado");
			foto.findViewById(R.id.enviarDetalhesFoto).performClick();
			rodar();
			// The success toast comes with a dialog for adding the next photo.
			assertEquals("Foto enviada com sucesso.", aviso());

			// From the album, on the dialog that follows a sent photo
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			// Item 1 of that dialog picks a photo from the album.
			Intent album = shadowOf(foto).getNextStartedActivityForResult().intent;
			File sumida = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sumida.png");
			// A URI to a file that does not exist cannot be read.
			shadowOf(foto).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sumida)));
			assertEquals("Falha ao ler a foto.", aviso());
			File arquivo = File.createTempFile("album", ".png", RuntimeEnvironment.getApplication().getCacheDir());
			FileOutputStream out = new FileOutputStream(arquivo);
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// A real PNG written to the cache directory is accepted.
			shadowOf(foto).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
			digitar(foto, R.id.comentarios, "Janela da sala");
			foto.findViewById(R.id.enviarDetalhesFoto).performClick();
			rodar();
			List<FotoVistoria> fotos = noServidor(id).get(0).getFotos();
			assertEquals(2, fotos.size());
			assertEquals("Piso riscado", fotos.get(0).getComentarios());
			assertEquals("Janela da sala", fotos.get(1).getComentarios());
			// Photos reach the server in the order they were sent. The Vistoria held by the model
			// grows with them.
			assertEquals(2, aberta.getFotos().size());

			// Back from the dialog, to the list; then the inspection's photos and the newest one's detail
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			// The idle processes the dialog's cancel, after which the screen has started the list.
			shadowOf(Looper.getMainLooper()).idle();
			vistorias = voltaAsVistorias(foto, id);
			shadowOf(Looper.getMainLooper()).idle();
			// Row 0 is the open inspection that now has two photos.
			lista(vistorias).performItemClick(lista(vistorias).getChildAt(0), 0, 0);
			VistoriaImovelFotos grade = abrir(VistoriaImovelFotos.class, proxima(vistorias));
			rodar();
			((AdapterView<?>) grade.findViewById(R.id.fotosGrid)).getChildAt(0).performClick();
			// In the slide's first row, child 1 opens that photo's detail.
			AdapterView<?> slide = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.imageSlide);
			((ViewGroup) linha(slide, 0)).getChildAt(1).performClick();
			foto = abrir(VistoriaFotoDetalhe.class, proxima(grade));
			assertEquals("Janela da sala", ((TextView) foto.findViewById(R.id.comentarios)).getText().toString());
			// Removing deletes the photo on the server and from the model's list, then closes the
			// screen.
			foto.findViewById(R.id.removerFoto).performClick();
			rodar();
			assertTrue(foto.isFinishing());
			assertEquals(1, noServidor(id).get(0).getFotos().size());
			assertEquals(1, aberta.getFotos().size());

			// The photos' button leads back to the list
			grade.findViewById(R.id.btnAddFoto).performClick();
			// From the photos screen, item 2 of the add dialog leads back to the list.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			voltaAsVistorias(grade, id);
		}
	}

	@Test
	public void finalizarVistoria() {
		// A model login and an open E inspection of 101 with no photo.
		Vistoria aberta = abrirVistoria("E");
		// The tenant's other property, with none open, starts a new one
		VistoriaImovelVistorias outro = abrir(VistoriaImovelVistorias.class, imovel(VistoriaImovelVistorias.class, 106));
		outro.findViewById(R.id.btnAddVistoria).performClick();
		// Only checks that adding on 106 leads to the terms.
		abrir(VistoriaTermos.class, proxima(outro));
		VistoriaImovelVistorias vistorias = abrir(VistoriaImovelVistorias.class, imovel(VistoriaImovelVistorias.class, 101));
		vistorias.findViewById(R.id.btnAddVistoria).performClick();
		// Item 3 finalizes, and with no photo it is refused.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("Insira pelo menos uma foto.", aviso());

		FotoVistoria foto = new FotoVistoria(101, aberta.getCdVistoria(), null, "Sala", "Sala", "Parede");
		foto.setFoto(new byte[] { 1, 2, 3 });
		// One photo added through the model is enough to allow finalizing.
		assertTrue(modelo.addFotoVistoria(foto));
		vistorias.findViewById(R.id.btnAddVistoria).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// Finalizing goes through a confirmation screen.
		ConfirmaVistoria confirma = abrir(ConfirmaVistoria.class, proxima(vistorias));
		confirma.findViewById(R.id.btnConfirmar).performClick();
		rodar();
		assertEquals("Vistoria finalizada com sucesso.", aviso());
		// The inspection is closed on the server after the confirmation.
		assertFalse(noServidor(101).get(0).isVistoriaAberta());
		vistorias = abrir(VistoriaImovelVistorias.class, proxima(confirma));
		View primeira = linha((AdapterView<?>) vistorias.findViewById(R.id.listVistorias), 0);
		assertTrue(((TextView) primeira.findViewById(R.id.tituloVistoria)).getText().toString().startsWith("Vistoria em"));
		// A closed inspection has the plain title and no edit button.
		assertEquals(View.GONE, primeira.findViewById(R.id.btnEditVistoria).getVisibility());
	}

	@Test
	public void voltarPergunta() {
		login("12345678909", "1234");
		VistoriaImovelVistorias vistorias = abrir(VistoriaImovelVistorias.class, imovel(VistoriaImovelVistorias.class, 101));
		vistorias.onBackPressed();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja realmente sair?", shadowOf(pergunta).getMessage());
		// Back only asks and does not finish the screen.
		assertFalse(vistorias.isFinishing());
		pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive answer runs through the looper and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(vistorias.isFinishing());
	}
}
