package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.calbetra.sjmobile.app.R;
import br.com.calbetra.sjmobile.app.VistoriaDetalheVistoria;
import br.com.calbetra.sjmobile.mfclient.Vistoria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * List adapter for Vistoria objects. The item id is simply the position.
 */
public class ListaVistoriasAdapter extends BaseAdapter {
	/* declara o contexto */
	private Context contexto;
	/* declara uma lista de vistorias */
	private ArrayList<Vistoria> vistorias;

	/**
	 * Construtor do adaptador de lista de vistorias, setando a lista de vistorias e o contexto da aplicação
	 * */
	public ListaVistoriasAdapter(Context contexto, ArrayList<Vistoria> vistorias) {
		/* define o contexto e a lista de vistorias */
		this.contexto = contexto;

		this.vistorias = vistorias;
	}

	/**
	 * define a quantidade de vistorias
	 * */
	@Override
	public int getCount() {
		return vistorias.size();
	}

	/**
	 * retorna um item da lista
	 * */
	@Override
	public Object getItem(int position) {
		return this.vistorias.get(position);
	}

	/**
	 * retorna id do item pela sua posicao(index)
	 * */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Método com todos os dados da vistoria e o populamento da mesma na view, para ser colocada na lista.
	 * Esse metodo usa uma classe privada chamada ViewHolder, responsável por segurar a celula construida para impedir que a aplicação fique lenta; ela é guardada na view com setTag.
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		/* seta a fonte dos textviews */
		Typeface tf = Typeface.createFromAsset(this.contexto.getAssets(), "fonts/vagron.ttf");
		final Vistoria vistoria = this.vistorias.get(position);

		final ViewHolder holder;

		// Only new cells look up their views; a recycled cell takes its holder from the tag. Every
		// field below must therefore be set on each call, or the previous row's values stay
		// visible.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.contexto).inflate(R.layout.vistoria_celula, null);
			holder.btnEditVistoria = (Button) convertView.findViewById(R.id.btnEditVistoria);
			holder.tituloVistoria = (TextView) convertView.findViewById(R.id.tituloVistoria);
			holder.vistoriadorLb = (TextView) convertView.findViewById(R.id.vistoriadorLb);
			holder.vistoriador = (TextView) convertView.findViewById(R.id.vistoriador);
			holder.tpVistoriaLb = (TextView) convertView.findViewById(R.id.tpVistoriaLb);
			holder.tpVistoria = (TextView) convertView.findViewById(R.id.tpVistoria);
			holder.coelceLb = (TextView) convertView.findViewById(R.id.coelceLb);
			holder.coelce = (TextView) convertView.findViewById(R.id.coelce);
			holder.cageceLb = (TextView) convertView.findViewById(R.id.cageceLb);
			holder.cagece = (TextView) convertView.findViewById(R.id.cagece);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.btnEditVistoria.setTypeface(tf,Typeface.BOLD);
		if(vistoria.isVistoriaAberta()){
			holder.btnEditVistoria.setVisibility(View.VISIBLE);
			// A focusable button inside a list row takes the touch focus away from the row.
			// Clearing focusable keeps the row itself clickable.
			holder.btnEditVistoria.setFocusable(false);
		}else{
			holder.btnEditVistoria.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind so a recycled button opens the vistoria of its
		// current row.
		holder.btnEditVistoria.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Vibrator vibrator = (Vibrator) contexto.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(30);
				// NEW_TASK is required when contexto is not an Activity, because starting an
				// activity from another kind of context fails without it.
				Intent intent = new Intent(contexto, VistoriaDetalheVistoria.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// These extra keys must match what the detail screen reads.
				intent.putExtra("vistoriaId", vistoria.getCdVistoria());
				intent.putExtra("tipo", "editar");
				contexto.startActivity(intent);
				
			};
		});

		
		holder.vistoriador.setText(vistoria.getRealizadoPor());
		holder.vistoriador.setTypeface(tf,Typeface.BOLD);
		holder.vistoriadorLb.setTypeface(tf,Typeface.BOLD);
		
		// Code "E" is shown as "ENTREGA" and any other code is shown unchanged. A null type throws
		// here.
		if(vistoria.getTpVistoria().equals("E")){
			holder.tpVistoria.setText("ENTREGA");
		}else{
			holder.tpVistoria.setText(vistoria.getTpVistoria());	
		}
		
		holder.tpVistoria.setTypeface(tf,Typeface.BOLD);
		holder.tpVistoriaLb.setTypeface(tf,Typeface.BOLD);

		// Concatenating forces the String overload of setText, so a number is never taken as a
		// resource id.
		holder.coelce.setText(""+vistoria.getCoelce());
		holder.coelce.setTypeface(tf,Typeface.BOLD);
		holder.coelceLb.setTypeface(tf,Typeface.BOLD);
		
		holder.cagece.setText(""+vistoria.getCagece());
		holder.cagece.setTypeface(tf,Typeface.BOLD);
		holder.cageceLb.setTypeface(tf,Typeface.BOLD);
		
		//(yyyy-MM-dd HH:mm:ss.S) para (dd/MM/yyy HH:mm:ss)
		String newFormat = "dd/MM/yyy HH:mm:ss";
		// Converts yyyy-MM-dd HH:mm:ss.S text to day/month/year. Three y letters still print the
		// full four-digit year.
		String oldFormat = "yyyy-MM-dd HH:mm:ss.S";
		
		SimpleDateFormat sdf1 = new SimpleDateFormat(oldFormat);
		SimpleDateFormat sdf2 = new SimpleDateFormat(newFormat);

		try {
			String date = sdf2.format(sdf1.parse(vistoria.getDtVistoria()));
			// The "Minha " prefix appears only on open vistorias, the same rows that show the edit
			// button.
			holder.tituloVistoria.setText(String.format("%sVistoria em %s", (vistoria.isVistoriaAberta())?"Minha ":"", date));
			holder.tituloVistoria.setTypeface(tf,Typeface.BOLD);
		} catch (Exception e) {
			holder.tituloVistoria.setText(String.format("%sVistoria em %s", (vistoria.isVistoriaAberta())?"Minha ":"", vistoria.getDtVistoria()));
			holder.tituloVistoria.setTypeface(tf,Typeface.BOLD);
		}
		
		return convertView;
	}

	/**
	 * Guarda as views da célula já encontradas, para que não sejam buscadas de novo a cada exibição.
	 * Assim melhorando a performance da aplicação.
	 * */

	private static class ViewHolder {
		/* TextView para o titulo da vistoria */
		TextView tituloVistoria;
		TextView vistoriadorLb;
		TextView vistoriador;
		TextView tpVistoriaLb;
		TextView tpVistoria;
		TextView coelceLb;
		TextView coelce;
		TextView cageceLb;
		TextView cagece;
		/* botao de editar */
		Button btnEditVistoria;
	}

}
