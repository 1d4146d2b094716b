/*
 * Adapts a list of FotoVistoria entries to thumbnail cells. getView shows a placeholder, then
 * either decodes bytes the entry already holds or starts AsyncGetImagemTask to download them and
 * store them back on the entry. Tapping a cell opens a full-screen dialog with a large slide view
 * and a thumbnail strip over the same list, starting at the tapped position.
 */
package br.com.calbetra.sjmobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;

import java.util.ArrayList;

public class FotosVistoriaGridAdapter extends BaseAdapter {

	private Context contexto;
	private ArrayList<FotoVistoria> fotos;

	public FotosVistoriaGridAdapter(Context contexto, ArrayList<FotoVistoria> fotos) {
		this.contexto = contexto;
		this.fotos = fotos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return fotos != null ? fotos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fotos != null ? fotos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FotoVistoria foto = fotos.get(position);
		ViewHolder holder;
		// A new cell is inflated only when there is no view to recycle; the ViewHolder kept in its
		// tag saves the findViewById lookup when a cell is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(contexto).inflate(
					R.layout.foto_vistoria_celula, null);
			holder.fotoVistoria = (ImageView) convertView
					.findViewById(R.id.fotoVistoria);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Resetting to the placeholder first stops a recycled cell from showing the previous photo
		// while this one loads.
		holder.fotoVistoria.setImageResource(R.drawable.sem_foto);
		// The view is tagged with the photo it now shows, so a download for a photo it showed
		// before leaves it alone.
		holder.fotoVistoria.setTag(foto);
		if (foto.getFoto() == null) {
			AsyncGetImagemTask task = new AsyncGetImagemTask();
			task.execute(foto, holder.fotoVistoria);
		} else {
			holder.fotoVistoria.setImageBitmap(BitmapFactory.decodeByteArray(foto.getFoto(), 0, foto.getFoto().length));
		}
		// The listener is replaced on every bind, so it always captures the current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(contexto,
						android.R.style.Theme_Panel);

				dialog.setContentView(R.layout.divulgacao_galeria);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);

				dialog.setCancelable(true);
				final SlideGallery imageSlide = (SlideGallery) dialog
						.findViewById(R.id.imageSlide);
				final Gallery gallery = (Gallery) dialog
						.findViewById(R.id.gallery);

				// The array is built at click time, so entries whose download has not finished yet
				// appear as the placeholder in the strip.
				Drawable[] galleryImages = new Drawable[fotos.size()];

				for (int i = 0; i < fotos.size(); i++) {
					FotoVistoria f = fotos.get(i);
					if (f != null && f.getFoto() != null) {
						Bitmap image = BitmapFactory.decodeByteArray(f.getFoto(), 0,
								f.getFoto().length);
						Drawable drawable = new BitmapDrawable(image);
						galleryImages[i] = drawable;
					} else
						galleryImages[i] = contexto.getResources()
								.getDrawable(R.drawable.sem_foto);

				}
				imageSlide.setAdapter(new VistoriaGalleryAdapter(contexto,
						fotos, new Gallery.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT),
						ImageView.ScaleType.FIT_CENTER, dialog));
				gallery.setAdapter(new GalleryAdapter(contexto, galleryImages,
						new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT), null));
				// Both a click and a selection change in the strip move the slide view to the same
				// index with a fade-in.
				gallery.setSelection(position);
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						imageSlide.setAnimation(AnimationUtils.loadAnimation(
								contexto, android.R.anim.fade_in));
						imageSlide.setSelection(position, true);
					}

				});

				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView parent, View view,
							int position, long id) {
						imageSlide.setAnimation(AnimationUtils.loadAnimation(
								contexto, android.R.anim.fade_in));
						imageSlide.setSelection(position, true);
					}

					// Reset the scroller when nothing is selected
					@Override
					public void onNothingSelected(AdapterView parent) {
						imageSlide.setSelection(0, true);
					}
				});

				if (dialog != null)
					dialog.show();
			}
		});

		return convertView;
	}

	private class AsyncGetImagemTask extends AsyncTask<Object, Void, byte[]> {

		FotoVistoria foto;
		ImageView fotoView;

		@Override
		protected byte[] doInBackground(Object... params) {
			foto = (FotoVistoria) params[0];
			fotoView = (ImageView) params[1];
			// Without a network connection no request is made and null is returned.
			if (NetworkUtils.isNetworkAvailable(contexto))
				return NetworkUtils.downloadFile(foto.getFotoUrl());
			else
				return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// A null result is stored too, which leaves getFoto null so the next bind of this
			// entry starts another download.
			foto.setFoto(result);
			// The tag check uses identity: if the view was rebound to another entry, say position
			// 5 while position 2 was loading, the bytes are kept on the entry but not drawn.
			if (result != null && fotoView.getTag() == foto){
				fotoView.setImageBitmap(BitmapFactory.decodeByteArray(foto.getFoto(), 0, foto.getFoto().length));
			}
			fotoView.invalidate();
		}

	}

	private static class ViewHolder {
		ImageView fotoVistoria;
	}

}
