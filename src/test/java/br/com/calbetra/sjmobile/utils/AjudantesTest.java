/*
 * Exercises helpers under utils through the platform objects they act on, each test inside a fresh
 * Robolectric activity with the server reset. The helpers are the JavaScript bridge that counts
 * places by type, the sliding panel's show and hide animation, the expandable adapter that lays
 * out inspection photos in a grid, and a map marker that shows a toast when tapped. They also
 * include the cancel listener for the loading dialog, SQLiteHelper's create and upgrade script,
 * and the alert, confirm, bitmap and close helpers of Functions. Behaviour driven by time or
 * messages is advanced by idling the main looper.
 */
package br.com.calbetra.sjmobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.app.Telas;
import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * Helpers that no screen calls yet, used as their callers would use them.
 */
@RunWith(RobolectricTestRunner.class)
public class AjudantesTest {

	private Activity activity;

	@Before
	public void iniciar() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Telas.prepararFunctions();
		// setup carries the activity through creation to the resumed state, so dialogs and content
		// views can attach to it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void javaScriptInterfaceRespostasPorTipo() {
		JavaScriptInterface js = new JavaScriptInterface(activity);
		String[] tipos = { "school", "clothing_store", "movie_theater", "bank", "grocery_or_supermarket", "shopping_mall" };
		for (int i = 0; i < tipos.length; i++) {
			// Each type in the array fills its own slot. "bakery" fills none, since no 9 appears
			// in the final array, and it does not finish the bridge.
			js.sendResponse(tipos[i], String.valueOf(i));
			js.sendResponse("bakery", "9");
			assertFalse(js.isFinished());
		}
		// Only "others" marks the bridge finished. Answers after that still overwrite, so "bank"
		// goes from 3 to 4, giving 0, 1, 2, 4, 4, 5, 7 in the order of the types above followed by
		// others.
		js.sendResponse("others", "7");
		assertTrue(js.isFinished());
		js.sendResponse("bank", "4");
		assertArrayEquals(new int[] { 0, 1, 2, 4, 4, 5, 7 }, js.getPlacesLengths());
	}

	@Test
	public void slidingPanelAbreEFecha() {
		SlidingPanel painel = new SlidingPanel(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.speed, "500").build());
		painel.setVisibility(View.GONE);
		activity.setContentView(painel);
		// Opening shows the panel at once. Closing keeps it visible until its 500 ms animation
		// ends, which the second idle of one second covers.
		painel.toggle();
		assertEquals(View.VISIBLE, painel.getVisibility());
		assertEquals(500, painel.getAnimation().getDuration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		painel.toggle();
		assertEquals(View.VISIBLE, painel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, painel.getVisibility());
	}

	@Test
	public void fotosDasVistoriasEmGrade() {
		MFFacade mf = new MFFacade();
		String token = mf.vistoriaAuthentication(activity, "12345678909", "1234").getToken();
		ImovelVistoria imovel = mf.selectImoveisVistoria(activity, token).get(0);
		FotosVistoriaExpandableAdapter adapter = new FotosVistoriaExpandableAdapter(activity, imovel);
		assertEquals(imovel.getVistorias().size(), adapter.getGroupCount());
		// The group id equals the position.
		assertEquals(1, adapter.getGroupId(1));
		FrameLayout pai = new FrameLayout(activity);
		pai.layout(0, 0, 230, 400);
		// The title is a fixed prefix followed by the inspection's date.
		TextView titulo = (TextView) adapter.getGroupView(1, false, null, pai).findViewById(R.id.groupTitle);
		assertEquals("Vistoria em " + imovel.getVistorias().get(1).getDtVistoria(), titulo.getText().toString());
		// Each group has one child, which holds the whole grid of photos.
		assertEquals(1, adapter.getChildrenCount(1));
		View filho = adapter.getChildView(1, 0, true, null, pai);
		GridView grade = (GridView) filho.findViewById(R.id.gridview);
		assertEquals(2, grade.getAdapter().getCount());
		// 230 px hold one column of 100 px: two photos take two rows of 70 + 10 px.
		assertEquals(160, grade.getLayoutParams().height);
	}

	@Test
	public void marcadorAcrescentadoNoMapa() {
		MapView mapa = new MapView(activity, null);
		activity.setContentView(mapa);
		// Idling lets the map lay out, so its width and height are nonzero for the bitmap drawn
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		// The marker's own point is the centre, and addMarker adds a second point with a title and
		// a text.
		Marker marcador = new Marker(mapa, activity.getResources().getDrawable(R.drawable.red_marker), new GeoPoint(0, 0), "Imóvel");
		// 90 degrees east of the centre: 128 px to the right at zoom 1
		marcador.addMarker(new GeoPoint(0, 90000000), "Escola", "Rua Silva Jatahy, 700");
		mapa.getOverlays().add(marcador);
		mapa.draw(new Canvas(Bitmap.createBitmap(mapa.getWidth(), mapa.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// The tap lands 5 px above that point, and the toast shows its title and text on two
		// lines.
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mapa.getWidth() / 2f + 128, mapa.getHeight() / 2f - 5, 0));
		assertEquals("Escola\nRua Silva Jatahy, 700", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelarOCarregamentoFechaATela() {
		ProgressDialog pd = ProgressDialog.show(activity, null, "Aguarde...", false, true);
		// Cancelling the dialog finishes the activity that was waiting on it.
		pd.setOnCancelListener(new OnCancelListenerLoading(activity));
		pd.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bancoDoSqliteHelper() {
		Context c = RuntimeEnvironment.getApplication();
		// Version 1 creates the pesquisa table; the insert fills its text columns with "x" and its
		// numeric columns with 1.
		SQLiteDatabase db = new SQLiteHelper(c, "ajudantes.db", 1, null).getWritableDatabase();
		ContentValues p = new ContentValues();
		for (String coluna : new String[] { "id_finalidade", "finalidade", "id_tipo", "tipo", "valor", "area", "cidade",
				"id_bairro", "bairro", "hora" }) {
			p.put(coluna, "x");
		}
		for (String coluna : new String[] { "id_valor", "id_area", "id_cidade", "data_pesquisa" }) {
			p.put(coluna, 1);
		}
		// Row ids 1 and 2 show the table started empty.
		assertEquals(1, db.insert("pesquisa", null, p));
		assertEquals(2, db.insert("pesquisa", null, p));
		db.close();
		// Reopening at version 2 runs the given script, which drops both tables. The count of 0
		// shows pesquisa then exists again, empty.
		db = new SQLiteHelper(c, "ajudantes.db", 2, "drop table pesquisa; drop table imovel;").getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from pesquisa", null);
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(0));
		cursor.close();
		db.close();
	}

	@Test
	public void alertaConfirmacaoImagemEFechar() throws Exception {
		// alert shows a dialog with this title and message, and its positive button dismisses it.
		Functions.alert(activity, "Título", "Mensagem");
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Título", shadowOf(alerta).getTitle().toString());
		assertEquals("Mensagem", shadowOf(alerta).getMessage().toString());
		alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alerta.isShowing());

		// confirm answers when a button is tapped, not before.
		final int[] resposta = { 0 };
		// The array lets the anonymous listener record which button was tapped.
		DialogInterface.OnClickListener ouvinte = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resposta[0] = which;
			}
		};
		Functions.confirm(activity, "Sair", "Deseja sair?", ouvinte);
		assertEquals(0, resposta[0]);
		Telas.clicar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(DialogInterface.BUTTON_NEGATIVE, resposta[0]);
		Functions.confirm(activity, "Sair", "Deseja sair?", ouvinte);
		Telas.clicar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(DialogInterface.BUTTON_POSITIVE, resposta[0]);

		// loadBitmap downloads from the base image URL plus a code; the result is 160 px wide,
		// like the server's images.
		Bitmap b = Functions.loadBitmap(activity.getString(R.string.sj_baseImageUrl) + "101a");
		assertNotNull(b);
		assertEquals(160, b.getWidth());

		// Shows the message as a toast and finishes the activity.
		Functions.closeCurrentActivity(activity, "Sessão encerrada");
		assertEquals("Sessão encerrada", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
