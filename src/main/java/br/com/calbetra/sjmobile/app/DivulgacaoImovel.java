/*
 * Activity that starts a background load as soon as it is created and fills its views when the
 * load returns. AsyncCarregaImovelTask either loads a whole property by its id or completes the
 * one held in SJImovelContext. It then stores the result back there. updateUI decodes the images
 * into imagens, which openGaleria reuses for both of its views. A progress dialog that cannot be
 * cancelled covers the screen from onCreate until the task ends.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.mf.MFFacade;
import br.com.calbetra.sjmobile.mfclient.CaracteristicasDoImovel;
import br.com.calbetra.sjmobile.mfclient.Imovel;
import br.com.calbetra.sjmobile.utils.Functions;
import br.com.calbetra.sjmobile.utils.GalleryAdapter;
import br.com.calbetra.sjmobile.utils.InfoImovelExpandableAdapter;
import br.com.calbetra.sjmobile.utils.NetworkUtils;
import br.com.calbetra.sjmobile.utils.SJImovelContext;
import br.com.calbetra.sjmobile.utils.SlideGallery;

import java.util.ArrayList;

/**
 * First tab of DetalhesImovel: rent, area, address, neighbourhood, the first image and the
 * characteristics of the property in SJImovelContext. A tap on the image opens the gallery.
 */
public class DivulgacaoImovel extends Activity {

	/**
	 * Loaded in onCreate and shared by the labels and the value views.
	 */
	private Typeface tf = null;
	private TextView imovelAluguel = null;
	private TextView imovelAreaAproximada = null;
	private TextView imovelEndereco = null;
	private TextView bairro = null;
	private ImageView imovelImg = null;
	private ExpandableListView infoList = null;
	private ProgressDialog activeProgressDialog;

	/** One drawable per image of the property, built when the screen is filled. */
	private Drawable[] imagens;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.divulgacao_imovel);

		TextView lbAluguel = (TextView) findViewById(R.id.lbAluguel);
		TextView lbAreaAproximada = (TextView) findViewById(R.id.lbAreaAproximada);
		imovelAluguel = (TextView) findViewById(R.id.imovelAluguel);
		imovelAreaAproximada = (TextView) findViewById(R.id.imovelAreaAproximada);
		imovelEndereco = (TextView) findViewById(R.id.imovelEndereco);
		bairro = (TextView) findViewById(R.id.bairro);
		imovelImg = (ImageView) findViewById(R.id.imovelImg);
		infoList = (ExpandableListView) findViewById(R.id.infoList);

		tf = Typeface.createFromAsset(getAssets(), "fonts/vagron.ttf");
		lbAluguel.setTypeface(tf, Typeface.BOLD);
		lbAreaAproximada.setTypeface(tf, Typeface.BOLD);
		imovelAluguel.setTypeface(tf);
		imovelAreaAproximada.setTypeface(tf);
		imovelEndereco.setTypeface(tf);
		bairro.setTypeface(tf);

		// The dialog is not cancelable, so the user waits for the load to end.
		startLoading();
		AsyncCarregaImovelTask task = new AsyncCarregaImovelTask();
		task.execute((Void[]) null);
	}

	private void startLoading() {
		finishLoading();
		activeProgressDialog = ProgressDialog.show(this, null, "Aguarde...", false, false);
	}

	private void finishLoading() {
		if (activeProgressDialog != null && activeProgressDialog.isShowing())
			activeProgressDialog.dismiss();
	}

	/**
	 * Called on the main thread from onPostExecute, and only with a non-null property.
	 */
	private void updateUI(Imovel imovel) {
		imovelAluguel.setText(imovel.getAluguel());
		imovelAreaAproximada.setText(imovel.getAreaAproximada());
		imovelEndereco.setText(imovel.getEndereco());
		bairro.setText(imovel.getBairro());

		// The first image is the one shown; all of them go to the gallery.
		if (imovel.getImagens() != null && imovel.getImagens().length > 0) {
			// Each byte array is decoded at full size, so a property with n images keeps n bitmaps
			// in memory while this screen lives.
			imagens = new Drawable[imovel.getImagens().length];
			for (int i = 0; i < imagens.length; i++) {
				byte[] imagem = imovel.getImagens()[i];
				// decodeByteArray returns null for bytes it cannot decode, and that null is
				// wrapped as it is.
				Bitmap bitmap = BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
				imagens[i] = new BitmapDrawable(getResources(), bitmap);
			}
			// With no images, imagens stays null, which makes openGaleria return at once.
			imovelImg.setImageDrawable(imagens[0]);
		}

		// One group whose rows are {nome, descricao} pairs.
		ArrayList<CaracteristicasDoImovel> caracteristicas = imovel.getCaracteristicas();
		if (caracteristicas != null && !caracteristicas.isEmpty()) {
			String[] header = { "Características do imóvel" };
			// For 3 characteristics this is a 3-by-2 array: item[2][0] is the third name and
			// item[2][1] is its description.
			String[][] item = new String[caracteristicas.size()][2];
			for (int i = 0; i < item.length; i++) {
				item[i][0] = caracteristicas.get(i).getNome();
				item[i][1] = caracteristicas.get(i).getDescricao();
			}
			// With no characteristics no adapter is set, and the list keeps whatever it had.
			infoList.setAdapter(new InfoImovelExpandableAdapter(this, header, R.layout.info_header, item, R.layout.info_item));
		}
	}

	/**
	 * Opens the images in a full-screen dialog: a slide view above a strip of thumbnails. Nothing
	 * opens while the property has no image.
	 */
	public void openGaleria(View v) {
		if (imagens == null) {
			return;
		}

		// Theme_Panel gives a window without decorations, and the layout call below stretches it
		// to the full screen.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);
		dialog.setContentView(R.layout.divulgacao_galeria);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The back key closes the dialog.
		dialog.setCancelable(true);

		final SlideGallery imageSlide = (SlideGallery) dialog.findViewById(R.id.imageSlide);
		final Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery);

		// Both adapters share the same imagens array. The slide view gets full-size items fitted
		// inside their area; the strip gets wrap-content items and a null scale type.
		imageSlide.setAdapter(new GalleryAdapter(this, imagens, new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT),
				ImageView.ScaleType.FIT_CENTER));
		gallery.setAdapter(new GalleryAdapter(this, imagens, new Gallery.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), null));

		// The strip drives the slide view, so both show the same image.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A fade-in is set before each selection, so every pick in the strip fades the
				// slide view in.
				imageSlide.setAnimation(AnimationUtils.loadAnimation(DivulgacaoImovel.this, android.R.anim.fade_in));
				imageSlide.setSelection(position, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// When nothing is selected in the strip, the slide view goes back to the first
				// image.
				imageSlide.setSelection(0, true);
			}
		});

		dialog.show();
	}

	/**
	 * A property held only by id (opened from the favourites) is loaded whole; otherwise the images
	 * and characteristics of the one held are fetched. Returns null without a network or when no
	 * property is found.
	 */
	private class AsyncCarregaImovelTask extends AsyncTask<Void, Void, Imovel> {

		@Override
		protected Imovel doInBackground(Void... params) {
			// Without a network the task returns null, which onPostExecute reports as a failure to
			// reach the server.
			if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				return null;
			}

			// A new facade is made for each load, and none of it is kept afterwards.
			MFFacade mf = new MFFacade();
			Imovel imovel = SJImovelContext.instance().getImovel();
			// The held property is null when only its id was set, so one detailed select fetches
			// all of it.
			if (imovel == null) {
				imovel = mf.selectImovelPorCodigoDetalhado(getApplicationContext(), SJImovelContext.instance().getImovelId());
			} else {
				// Both downloads take the held object itself, and that same object is returned.
				mf.downloadImageImovel(getApplicationContext(), imovel);
				mf.downloadCaracteristiasDoImovel(getApplicationContext(), imovel);
			}
			return imovel;
		}

		@Override
		protected void onPostExecute(Imovel result) {
			finishLoading();
			if (result != null) {
				// Stored back, so later reads of SJImovelContext get the loaded property,
				// including one found only by id.
				SJImovelContext.instance().setImovel(result);
				updateUI(result);
			} else {
				Functions.showLongToast(DivulgacaoImovel.this, "Não foi possível se comunicar com o servidor. Verifique sua conexão com a internet.");
			}
			super.onPostExecute(result);
		}
	}
}
