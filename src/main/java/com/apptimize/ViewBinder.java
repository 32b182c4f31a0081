/*
 * Adapts a drawable accessor so that callers read and write a view's drawable as DrawableInfo. get
 * wraps the current drawable. set reads the current value and hands it the converter, then lets
 * the new info build a Drawable from it before writing through the wrapped accessor. Type and
 * method lookups go straight to the wrapped accessor.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class ViewBinder<V extends View> implements ReflectiveAccessor<DrawableInfo,V>{
	
	private static final String tag = ViewBinder.class.getSimpleName();
	
	private DrawableUriBridge converter;
	private ReflectiveAccessor<Drawable,V> drawableBinder;
	
	public ViewBinder(DrawableUriBridge converter, ReflectiveAccessor<Drawable,V> drawableBinder) {
		this.converter = converter;
		this.drawableBinder = drawableBinder;
	}

	@Override
	public Class<V> getType() {
		return drawableBinder.getType();
	}

	@Override
	public Method getMethod() throws NoSuchMethodException {
		return drawableBinder.getMethod();
	}

	@Override
	public void set(V view, DrawableInfo setterValue) {
		// The current info is fetched first so that toDrawable can build on the view's present
		// drawable, and the converter is attached before that call so it is there during
		// conversion.
		DrawableInfo currentInfo = get(view);
		currentInfo.setConverter(converter);
		Drawable newDrawable = setterValue.toDrawable(currentInfo);
		drawableBinder.set(view, newDrawable);
	}

	@Override
	public DrawableInfo get(V view) {
		return DrawableWrapper.wrap(drawableBinder.get(view));
	}

}
