package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of one or more points that share one icon. otherGroup links a second overlay so a tap
 * here also resets that overlay's highlight.
 */
public class Marker extends ItemizedOverlay<OverlayItem> {

	private Drawable marker;
	private List<OverlayItem> locations = new ArrayList<OverlayItem>();
	private MapView map;
	private Marker otherGroup = null;

	/** Método construtor para criar um MapView e poder adicionar marcadores.
	 * @param map mapa onde o marcador será exibido.
	 * @param defaultMarker icone que será usada
	 * @param lat latitude para dar o ponto
	 * @param lng longitude para dar o ponto
	 * @param title nome que será colocado no toast 
	 * @param content texto que será somado ao titulo
	 * */
	public Marker(MapView map, Drawable defaultMarker, double lat, double lng, String title, String content) {
		super(defaultMarker);
		this.map = map;
		this.marker = defaultMarker;
		// GeoPoint takes microdegrees: -3.7318 becomes -3731800. The cast truncates toward zero.
		GeoPoint myPlace = new GeoPoint((int) (lat * 1000000),(int) (lng * 1000000));
		locations.add(new OverlayItem(myPlace, title, content));
		// populate() must run after the items are added so the overlay reads size() and
		// createItem() over the full list.
		populate();
	}
	
	/**
	 * Marker sem conteúdo adicional
	 */
	public Marker(MapView map, Drawable defaultMarker, GeoPoint p, String title) {
		super(defaultMarker);
		this.map = map;
		this.marker = defaultMarker;
		locations.add(new OverlayItem(p, title, ""));
		populate();
	}
	
	/**
	 * Marker com conteúdo adicional
	 */
	public Marker(MapView map, Drawable defaultMarker, GeoPoint p, String title, String content) {
		super(defaultMarker);
		this.map = map;
		this.marker = defaultMarker;
		locations.add(new OverlayItem(p, title, content));
		populate();
	}
	
	/**
	 * Constroi vários marcadores ao mesmo tempo.
	 * @param map mapa onde os marcadores serão exibidos.
	 * @param defaultMarker icone que será usada
	 * @param points pontos onde cada marcador vai ser exibido.
	 * @param title nome que será colocado no toast 
	 * @param content texto que será somado ao titulo
	 * */
	public Marker(MapView map, Drawable defaultMarker, List<GeoPoint> points, List<String> title, List<String> content) {
		super(defaultMarker);
		this.map = map;
		this.marker = defaultMarker;
		
		for (int i = 0; i < points.size(); i++) {
			// title and content must have at least as many entries as points. Any extra entries
			// are ignored.
			locations.add(new OverlayItem(points.get(i), title.get(i), content.get(i)));
		}
		populate();
	}
	
	/**
	 * Adiciona um marcador à lista de marcadores.
	 */
	public void addMarker(GeoPoint p, String title, String content){
		locations.add(new OverlayItem(p, title, content));
		populate();
	}

	/**
	 * pegar o local da posição informada
	 * */
	@Override
	protected OverlayItem createItem(int i) {
		return locations.get(i);
	}

	@Override
	public int size() {
		return locations.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Sets the default icon's bounds so its bottom-centre sits on the point.
		boundCenterBottom(this.marker);
	}
	
	public void setOtherGroup(Marker otherGroup) {
		this.otherGroup = otherGroup;
	}
	
	public GeoPoint getCenterPoint() {
		// This is the first point added. It throws if the list constructor was given no points.
		return this.locations.get(0).getPoint();
	}
	
	/**
	 * Destaca o marcador tocado, mostra seu texto e centraliza o mapa nele.
	 * @param index Marker que foi tocado.
	 */
	@Override
	protected boolean onTap(int index) {
		
		Vibrator vibrator = (Vibrator) map.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		
		//diminuir o zoom dos icones anteriormentes tocados
		for (int i = 0; i < locations.size(); i++) {
			// Every icon is reset to scale 1 so that only the tapped one stays enlarged.
			locations.get(i).setMarker(getCustomMarker(1F, 1F));
		}
		if (otherGroup != null) {
			for (int i = 0; i < otherGroup.locations.size(); i++) {
				otherGroup.locations.get(i).setMarker(otherGroup.getCustomMarker(1F, 1F));
			}
		}
		
		//aumentar o marcador clicado
		locations.get(index).setMarker(getCustomMarker(1.5F, 1.5F));
		
		// An empty snippet shows only the title; otherwise the toast shows title, a newline, then
		// the snippet. These toasts follow the 2 s throttle in Functions.
		if (this.locations.get(index).getSnippet().equals(""))
			Functions.showToast(map.getContext(), this.locations.get(index).getTitle());
		else
			Functions.showToast(map.getContext(), new StringBuilder(String.valueOf(this.locations.get(index).getTitle())).append("\n").append(this.locations.get(index).getSnippet()).toString());
		
		/* centraliza o mapa no ponto */
		map.getController().animateTo(locations.get(index).getPoint());

		return super.onTap(index);
	}


	/**
	 * Método que ajusta o marcador para que possa ter as caracteristicas corretas.
	 * @param scaleWidth escala do marcador na largura
	 * @param scaleHeight escala do marcador na altura
	 * */
	private BitmapDrawable getCustomMarker(float scaleWidth, float scaleHeight){
		// pegando as caracteristicas normais do marcador
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		
		// configurando o zoom do icone
		Matrix matrix = new Matrix();

		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// The default marker must be a BitmapDrawable, or the cast throws. A scale of 1.5 turns a
		// 32x40 icon into 48x60.
		Bitmap bitmap = Bitmap.createBitmap(
			((BitmapDrawable) marker).getBitmap(), 0, 0, width, height, matrix,
			true);
		
		//seta o zoom
		BitmapDrawable bm = new BitmapDrawable(bitmap);
		
		// Bottom-centre anchor: a 48x60 bitmap gets bounds (-24, -60, 24, 0).
		bm.setBounds(-bitmap.getWidth() / 2, -bitmap.getHeight(), bitmap.getWidth() / 2, 0);
		
		return bm;
		
	}
}
