package com.raldavel.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavel.app.App;
import com.raldavel.service.IImageService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds item properties, read through their getters (property "Time" is getTime()), to the views
 * with the paired ids. The setters are asked first; a view none of them handles gets the default:
 * an ImageView loads the value as an image uri, a TextView shows String.valueOf(value).
 */
public class ViewBinder {

	public interface Setter {
		/**
		 * True when the setter has set the view itself.
		 */
		boolean onSet(View view, String viewProp, Object item, String itemProp, Object value, View parentView,
				IContainerBinder containerBinder);
	}

	private int[] viewIds;
	private String[] itemProps;
	private List<Setter> setters = new ArrayList<Setter>();

	public ViewBinder(int[] viewIds, String[] itemProps) {
		this.viewIds = viewIds;
		this.itemProps = itemProps;
	}

	public void addSetter(Setter setter) {
		setters.add(setter);
	}

	public void bind(View view, Object item) {
		bind(view, item, null);
	}

	protected void bind(View parentView, Object item, IContainerBinder containerBinder) {
		for (int i = 0; i < viewIds.length; i++) {
			View view = parentView.findViewById(viewIds[i]);
			Object value = getProperty(item, itemProps[i]);
			boolean handled = false;
			for (Setter setter : setters) {
				if (setter.onSet(view, null, item, itemProps[i], value, parentView, containerBinder)) {
					handled = true;
					break;
				}
			}
			if (!handled) {
				setValue(view, value);
			}
		}
	}

	private Object getProperty(Object item, String prop) {
		try {
			Method getter = item.getClass().getMethod("get" + prop);
			getter.setAccessible(true);
			return getter.invoke(item);
		} catch (Exception e) {
			throw new IllegalArgumentException("Can not read " + prop + " of " + item.getClass().getName(), e);
		}
	}

	private void setValue(View view, Object value) {
		if (view instanceof ImageView) {
			App.get().getService(IImageService.class).bind((String) value, (ImageView) view);
		} else if (view instanceof TextView) {
			((TextView) view).setText(String.valueOf(value));
		}
	}
}
