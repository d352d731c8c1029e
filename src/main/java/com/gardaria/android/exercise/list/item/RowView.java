/*
 * Contract for list rows: expose the view and support show, hide and recycle.
 */
package com.gardaria.android.exercise.list.item;

import android.view.View;

public interface RowView {
	public View getView();

	public void show();

	public void hide();

	public void recycle();
}
