/*
 * Supplies a gallery with one view per inspection photo, and builds a fresh view on every getView
 * call. A photo with image bytes shows as an image with a "Detalhe" button over it. Pressing the
 * button vibrates, opens VistoriaFotoDetalhe for that photo and dismisses the dialog handed to the
 * constructor. A null photo, or one without bytes, shows the sem_foto drawable and no button.
 */
package br.com.calbetra.sjmobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.app.VistoriaFotoDetalhe;
import br.com.calbetra.sjmobile.mfclient.FotoVistoria;

import java.util.ArrayList;

/**
 * Adapter da galeria de fotos que serão tiradas em uma vistoria.
 */
public class VistoriaGalleryAdapter extends BaseAdapter
{	
	private Context context;
	private final ArrayList<FotoVistoria> fotos;
	private final ImageView.ScaleType scale;
	private final ViewGroup.LayoutParams params;
	/**
	 * Dialog that is closed once a detail screen has been requested.
	 */
	private final Dialog dialog;
	private Typeface tf = null;

	public VistoriaGalleryAdapter(Context c, ArrayList<FotoVistoria> fotos,
			ViewGroup.LayoutParams params, ImageView.ScaleType scale, Dialog dialog)
	{
		context = c;
		this.fotos = fotos;
		this.params = params;
		this.scale = scale;
		this.dialog = dialog;
	}

	public int getCount()
	{
		return fotos.size();
	}

	/**
	 * Returns the position itself as an Integer, not the FotoVistoria.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	

	/**
	 * convertView is ignored, so each call loads the font, builds a new layout and decodes the
	 * photo bytes again.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		tf= Typeface.createFromAsset(context.getAssets(),"fonts/vagron.ttf");
		FotoVistoria cf = fotos.get(position);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(params);
		if (cf != null && cf.getFoto() != null)
		{
			ImageView img = new ImageView(context);
			img.setImageBitmap(BitmapFactory.decodeByteArray(cf.getFoto(), 0
					, cf.getFoto().length));
			img.setLayoutParams(params);
			// With no scale type given, the image keeps its aspect ratio and is cropped to fill
			// the view.
			if (scale != null)
				img.setScaleType(scale);
			else
			{
				img.setAdjustViewBounds(true);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			rl.addView(img);
			
			final Button btn = new Button(context);
			// The tag carries the photo to the click listener, which reads it back from the
			// clicked view.
			btn.setTag(cf);
			btn.setText("Detalhe");
			btn.setTypeface(tf, Typeface.BOLD);
			btn.setTextColor(context.getResources().getColor(R.color.header_font_color));
			btn.setBackgroundResource(R.drawable.bg_button_yellow);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(140,46);
	        //Pega a altura e largura do devive
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        
	        // Left margin is the display width minus 155 px. On a 480 px display that gives 325,
	        // so the 140 px button ends at 465, 15 px short of a layout that spans the full width.
	        lp.leftMargin=display.getWidth()-155;
	        lp.topMargin=50;
	        btn.setLayoutParams(lp);
	        
		       btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FotoVistoria foto= (FotoVistoria)v.getTag();
					Vibrator vb = (Vibrator) VistoriaGalleryAdapter.this.context.getSystemService(Context.VIBRATOR_SERVICE);
					vb.vibrate(30);
					Intent it = new Intent(VistoriaGalleryAdapter.this.context, VistoriaFotoDetalhe.class);					
					Bundle params = new Bundle();
					// The detail screen receives the property and inspection ids as longs and the
					// photo id as a string, under these keys.
					params.putLong("imovelId", foto.getCdImovel());
					params.putLong("vistoriaId", foto.getCdVistoria());
					params.putString("fotoId", foto.getCdFoto());
					it.putExtras(params);
					v.getContext().startActivity(it);
					// Dismissed right after the detail activity is started.
					dialog.dismiss();
				}
			});
	        
			rl.addView(btn);
		}
		else
		{
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.sem_foto);
			img.setLayoutParams(params);
			rl.addView(img);
		}
		return rl;
	}
}
