/*
 * Backs a file-browser list whose items are entry names inside one folder. Each row is inflated
 * from the listview layout, or reused when the list passes an old row back. Its icon is chosen by
 * asking the file system, each time the row is drawn, whether folder plus name is a directory.
 */
package com.client.ringdroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * File browser rows: a folder or document icon and the name of each entry of one folder.
 */
public class MyAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> items;
	private String folder;

	public MyAdapter(Context context, List<String> items, String folder) {
		mContext = context;
		this.items = items;
		this.folder = folder;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the items list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview, parent, false);
		}
		String name = items.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		img.setImageResource(new File(folder, name).isDirectory() ? R.drawable.folder : R.drawable.doc);
		((TextView) convertView.findViewById(R.id.text)).setText(name);
		return convertView;
	}
}
