package br.com.calbetra.sjmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 
 * Esta classe tem o objetivo de fazer o slide da galeria trocar somente 1
 * imagem de cada vez.
 * 
 */
public class SlideGallery extends Gallery
{

	public SlideGallery(Context context)
	{
		super(context);
	}

	public SlideGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SlideGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdapter(SpinnerAdapter adapter)
	{
		super.setAdapter(adapter);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// The measured horizontal speed is replaced with a fixed 30 in its own direction, so every
		// fling travels a short, constant distance. The vertical speed passes through unchanged.
		return super.onFling(e1, e2, velocityX < 0 ? -30.0f : 30.0f, velocityY);
	}
}
