/*
 * Fills a list with one row per inspection property, showing its title, address and thumbnail.
 * Rows are inflated from vistoria_exibir_list_imoveis only when the list offers no view to reuse.
 * A ViewHolder kept in the row's tag saves repeated child lookups. Tapping a row vibrates briefly
 * and opens VistoriaImovelDetalhe with that property's id.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.app.VistoriaImovelDetalhe;
import br.com.calbetra.sjmobile.mfclient.ImovelVistoria;

import java.util.ArrayList;

/**
 * Adapter que popula a lista de imóveis de vistoria.
 */
public class VistoriaListarImoveisAdapter extends BaseAdapter
{

	Context contexto;
	/**
	 * getCount and getView read this list directly, so it must not be null.
	 */
	ArrayList<ImovelVistoria> imVistoria;

	public VistoriaListarImoveisAdapter(Context contexto,
			ArrayList<ImovelVistoria> imVistoria)
	{
		this.contexto = contexto;
		this.imVistoria = imVistoria;

	}

	@Override
	public int getCount()
	{

		return imVistoria.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the property object, while getItemId returns only the position.
		return imVistoria.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ImovelVistoria imovel = imVistoria.get(position);
		ViewHolder holder = null;

		// Only new rows are inflated; a recycled row already carries its holder in the tag, set
		// here at creation.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(contexto);
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.vistoria_exibir_list_imoveis, null);

			holder.nomeImovel = (TextView) convertView.findViewById(R.id.NomeImovel);
			holder.enderecoImovel = (TextView) convertView
					.findViewById(R.id.EnderecoImovel);
			holder.imageImovel = (ImageView) convertView
					.findViewById(R.id.ImageThumbImovel);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, for new and recycled rows alike. A reused row
		// therefore opens the property it now shows, not the one it first displayed.
		convertView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Vibrator vb = (Vibrator) VistoriaListarImoveisAdapter.this.contexto.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 30 ms as tap feedback, then starts the detail screen with the id
				// under the key imovelId.
				vb.vibrate(30);
				Intent it = new Intent(VistoriaListarImoveisAdapter.this.contexto, VistoriaImovelDetalhe.class);					
				Bundle params = new  Bundle();
				params.putLong("imovelId", imovel.getId());
				it.putExtras(params);										
				v.getContext().startActivity(it);
				
				
			}
		});
		holder.nomeImovel.setText(imovel.getTitulo());
		Typeface tf = Typeface.createFromAsset(contexto.getAssets(), "fonts/vagron.ttf");
	  	// Both text fields use the same asset font.
	  	holder.nomeImovel.setTypeface(tf, Typeface.BOLD);
	  	holder.enderecoImovel.setText(imovel.getEndereco());
	  	tf = Typeface.createFromAsset(contexto.getAssets(), "fonts/vagron.ttf");
	  	holder.enderecoImovel.setTypeface(tf, Typeface.BOLD);
		Bitmap bitMap = null;
		// With no thumbnail, the row shows the layout's placeholder, not a recycled row's image.
		if (imovel.getImagemThumb() != null)
		{
			// The whole byte array is decoded on each bind; nothing is cached between rows.
			bitMap = BitmapFactory.decodeByteArray(imovel.getImagemThumb(),0, imovel.getImagemThumb().length);
			holder.imageImovel.setImageBitmap(bitMap);
		}
		else
			holder.imageImovel.setImageResource(android.R.drawable.ic_menu_gallery);
	return convertView;
	}

	/**
	 * Holds the three child views, found once per inflated row.
	 */
	private static class ViewHolder
	{
		TextView nomeImovel;
		TextView enderecoImovel;
		ImageView imageImovel;
	}

}
