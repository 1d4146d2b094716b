/*
 * Supplies a Gallery with one ImageView per drawable: getCount is the array length, getItem and
 * getItemId both return the position, and getView builds each view from the shared layout params,
 * the optional scale type and the background resource read once in the constructor.
 */
package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import br.com.calbetra.sjmobile.app.R;

/**
 * Adapter de galeria que exibe cada imagem em um ImageView.
 */
public class GalleryAdapter extends BaseAdapter
{
	private Context context;
	private final Drawable[] images;
	private final Gallery.LayoutParams params;
	private final ImageView.ScaleType scale;
	private int itemBackground;

	public GalleryAdapter(Context c, Drawable[] images,
			Gallery.LayoutParams params, ImageView.ScaleType scale)
	{
		context = c;
		this.images = images;
		this.params = params;
		this.scale = scale;
		// The frame drawn behind each item comes from the theme's galleryItemBackground.
		TypedArray a = c.obtainStyledAttributes(R.styleable.GalleryTheme);
		// 0 is the default when the theme lacks the attribute, and setBackgroundResource(0) then
		// leaves each item without a background.
		itemBackground = a.getResourceId(
				R.styleable.GalleryTheme_android_galleryItemBackground, 0);
		// The TypedArray is handed back to the system once the id has been copied into the field.
		a.recycle();
	}

	public int getCount()
	{
		return images.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Builds a new ImageView on every call; convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView img = new ImageView(context);
		img.setImageDrawable(images[position]);
		img.setLayoutParams(params);
		// A given scale type is used as is. Without one, the image fills the cell by center crop,
		// as in VistoriaGalleryAdapter.
		if (scale != null)
			img.setScaleType(scale);
		else
		{
			// adjustViewBounds keeps the drawable's aspect ratio when a dimension is wrap_content.
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		img.setBackgroundResource(itemBackground);
		return img;
	}
}
