/*
 * Shows the details screen for the one property held in the shared SJImovelContext singleton: a
 * header with the title and a favourite star, above three tabs that each embed another activity.
 * onCreate reads the context to set the star and the shortened title, then builds the tabs through
 * createTab, which needs mTabHost already set. favImovel toggles the star and adds the property
 * to, or removes it from, the local store through MeuImovelDAO. The options menu sends the user to
 * other screens and clears the context only for the choices that close this one.
 */
package br.com.calbetra.sjmobile.app;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.calbetra.sjmobile.database.MeuImovel;
import br.com.calbetra.sjmobile.database.MeuImovelDAO;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.Log;
import br.com.calbetra.sjmobile.utils.SJImovelContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DetalhesImovel extends TabActivity {

	/**
	 * Set in onCreate before any createTab call, since createTab adds every tab to it.
	 */
	private TabHost mTabHost;
	Typeface tf = null;
	TextView titulo = null;
	ImageView favIcon = null;
	LinearLayout favImovel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detalhes_imovel);

		mTabHost = getTabHost();

		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");

		titulo = (TextView) findViewById(R.id.titulo);
		favIcon = (ImageView) findViewById(R.id.favIcon);
		favImovel = (LinearLayout) findViewById(R.id.favImovel);

		// The star is selected if the context marks the property as a favourite; otherwise the DAO
		// is asked for a stored row with the same id. favImovel later reads this selected state to
		// choose between removing and adding.
		if (SJImovelContext.instance().isFavorito()) {
			favIcon.setSelected(true);
		} else {
			MeuImovelDAO imovelDAO = new MeuImovelDAO(this);

			if (imovelDAO.consultarImovel(SJImovelContext.instance()
					.getImovelId()) != null) {
				favIcon.setSelected(true);
			}
		}

		titulo.setTypeface(tf, Typeface.BOLD);

		// Titles longer than 23 characters keep their first 23 and gain "...", so a 30-character
		// title shows as 26 characters; titles of 23 or fewer are shown whole.
		if (SJImovelContext.instance().getTitulo().length() > 23)
			titulo.setText(SJImovelContext.instance().getTitulo()
					.substring(0, 23)
					+ "...");
		else
			titulo.setText(SJImovelContext.instance().getTitulo());

		// The tabs appear in call order, and each title is also used as that tab's tag.
		createTab(DivulgacaoImovel.class, "O Imóvel", R.drawable.tab_selector,
				R.drawable.i_imovel);
		createTab(LocalizacaoImovel.class, "Localização",
				R.drawable.tab_selector, R.drawable.i_localizacao);
		createTab(Relacionados.class, "Relacionados",
				R.drawable.tab_selector, R.drawable.i_relacionados);
	}

	private void createTab(Class clazz, String title, int backgroundId,
			int imageId) {
		TabHost.TabSpec spec;
		Intent intent;
		TextView t;
		ImageView icon;

		spec = mTabHost.newTabSpec(title);

		LayoutInflater inflator = LayoutInflater.from(this);
		// Passing false uses the tab widget only for layout parameters; the TabHost attaches the
		// view itself once it is set as the indicator.
		View tabIndicator = inflator.inflate(R.layout.tabs_bg,
				getTabWidget(), false);
		tabIndicator.setBackgroundResource(backgroundId);

		intent = new Intent(this, clazz);

		t = (TextView) tabIndicator.findViewById(R.id.title);
		t.setText(title);

		icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(imageId);

		spec.setIndicator(tabIndicator);
		// Giving the spec an intent makes the tab host the activity of clazz as its content.
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	public void favImovel(View v) {
		((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(30);
		
		MeuImovel meuImovel = new MeuImovel();
		MeuImovelDAO imovelDAO = new MeuImovelDAO(this);

		// The star's state alone decides the action; the DAO is not checked again here.
		if (favIcon.isSelected()) {
			favIcon.setSelected(false);
			imovelDAO.desfavoritarImovel(SJImovelContext.instance()
					.getImovelId());

			Functions.showToast(this, "Imóvel removido sua lista de imóveis.");
		} else {
			favIcon.setSelected(true);

			Imovel imovel = SJImovelContext.instance().getImovel();

			meuImovel.setId(imovel.getId());
			meuImovel.setCidade(imovel.getCidade());
			meuImovel.setBairro(imovel.getBairro());
			meuImovel.setTitulo(imovel.getTitulo());
			meuImovel.setEndereco(imovel.getEndereco());
			meuImovel.setAluguel(imovel.getAluguel());

			// The icon bytes are decoded and re-encoded as JPEG at quality 100. With no icon, or
			// if an IOException is caught, the image stays unset and the favourite is still saved.
			if (imovel.getIcone() != null) {
				try {
					Bitmap icone = BitmapFactory.decodeByteArray(
							imovel.getIcone(), 0, imovel.getIcone().length);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					icone.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
					meuImovel.setImagem(stream.toByteArray());
				} catch (IOException e) {
					Log.e("Erro no detalhe de imovel - favImovel(View v)", e);
				}
			}

			imovelDAO.favoritarImovel(meuImovel);

			Functions.showToast(this,
					"Este imóvel foi adicionado à sua lista de favoritos.");
		}
	}

	/** Menu options **/
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated navigation menu visible.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navegacao, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item handled here; only unknown items are passed to the superclass.
		boolean r = true;

		// Only the choices that close this screen (Home clears the screens above it, the favourites
		// list finishes it) clear the shared property context; the others leave this screen open,
		// and its star reads that context when the user comes back.
		if (item.getItemId() == R.id.inicio || item.getItemId() == R.id.favImoveis)
			SJImovelContext.instance().clear();

		switch (item.getItemId()) {
		case R.id.inicio:
			Functions.redirect(this, Home.class);

			break;

		case R.id.institucional:
			Functions.redirect(this, Sobre.class);

			break;

		case R.id.favImoveis:
			// finish only marks this screen to close, so the redirect can still use it as its
			// context.
			this.finish();
			Functions.redirect(this, ListaMeusImoveis.class);

			break;

		case R.id.favPesquisas:
			Functions.redirect(this, ListaMinhasPesquisas.class);

			break;

		case R.id.realidadeAumentada:
			Functions.redirect(this, Redor.class);

			break;

		case R.id.contato:
			// Opens a plain-text send intent with the recipient and subject filled in, for any app
			// that handles it.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "atendimento@empresa.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Título qualquer");
			startActivity(emailIntent);

			break;

		default:
			r = super.onOptionsItemSelected(item);

			break;
		}

		return r;
	}
}
