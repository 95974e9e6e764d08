/*
 * Shows the items in a focusable popup list at the bottom of the anchor's window, and builds that
 * popup anew on each show(). A tap on a row dismisses the popup first and then passes that row's
 * item to the listener. setMenuItems must come before show(), since the adapter takes the items
 * list at that moment.
 */
package com.peldarex.pharm.Menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.peldarex.pharm.R;

import java.util.ArrayList;

/**
 * A popup listing the items' captions. A tap hides it and hands the item to the listener.
 */
public class CustomMenu {

	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	protected Context context;
	protected OnMenuItemSelectedListener listener;
	protected ArrayList<CustomMenuItem> items = new ArrayList<>();
	protected PopupWindow popup;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater) {
		this.context = context;
		this.listener = listener;
	}

	public void setMenuItems(ArrayList<CustomMenuItem> items) {
		this.items = items;
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void show(View anchor) {
		ListView list = new ListView(context);
		list.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// ArrayAdapter shows each item's toString(), which is its caption, in list_item rows.
		list.setAdapter(new ArrayAdapter<>(context, R.layout.list_item, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hiding comes before the callback because hide() dismisses whatever popup the
				// field holds, so doing it afterwards would close a popup that the listener had
				// just opened.
				hide();
				listener.MenuItemSelectedEvent(items.get(position));
			}
		});

		popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
