/*
 * Draws an augmented-reality Marker as a bitmap instead of Marker's own drawing, keeping the
 * bitmap passed to the constructor.
 */
package br.com.calbetra.sjmobile.ra;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jwetherell.augmented_reality.ui.Marker;

/**
 * Marcador de realidade aumentada desenhado com um ícone no lugar do ponto colorido.
 */
public class CustomIconMarker extends Marker {

	private Bitmap bitmap = null;

	public CustomIconMarker(String name, double latitude, double longitude, double altitude, int color, Bitmap bitmap) {
		super(name, latitude, longitude, altitude, color);
		this.bitmap = bitmap;
	}

	/**
	 * Desenha o ícone centralizado na posição do marcador na tela.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Half the width and height are subtracted so the icon's centre lands on the screen point:
		// a 32×32 icon at (100, 200) is drawn from (84, 184).
		canvas.drawBitmap(bitmap, getScreenX() - bitmap.getWidth() / 2f, getScreenY() - bitmap.getHeight() / 2f, null);
	}
}
