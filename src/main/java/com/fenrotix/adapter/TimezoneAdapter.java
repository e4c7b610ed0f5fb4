/*
 * Binds a list of Timezone objects to item_spinner rows, showing each one's value text and letting
 * callers drop entries by position.
 */
package com.fenrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Timezone;

import java.util.ArrayList;

public class TimezoneAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Timezone> alTimezones;

	public TimezoneAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The list is set only through setAlTimezones, so that call must come before the adapter
		// is attached, or this throws on null.
		return alTimezones.size();
	}

	@Override
	public Object getItem(int position) {
		return alTimezones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when remove() deletes an earlier entry.
		return position;
	}

	public void remove(int position) {
		alTimezones.remove(position);
		notifyDataSetChanged();
	}

	public void setAlTimezones(ArrayList<Timezone> alTimezones) {
		// Keeps a reference to the caller's list, so later changes to it show only after
		// notifyDataSetChanged.
		this.alTimezones = alTimezones;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hold;
		// A row is inflated only when no recycled view is offered; the Holder in its tag avoids
		// repeating findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spinner, null);
			hold = new Holder();
			hold.lblTitle = (TextView) convertView.findViewById(R.id.tv_timezone);
			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}
		hold.lblTitle.setText(alTimezones.get(position).getValue());
		return convertView;
	}

	class Holder {
		TextView lblTitle;
	}
}
