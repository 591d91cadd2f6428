package com.welvera.android.domovea.ui.common.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the application's list adapters: keeps the context and a layout inflater for the rows.
 */
public abstract class DomoveaAdapter extends BaseAdapter {

	protected final Context ctx;
	protected final LayoutInflater inflater;

	public DomoveaAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}
}
