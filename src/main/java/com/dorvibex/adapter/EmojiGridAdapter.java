/*
 * Feeds a grid of icons: each row is a map whose "img" entry holds a drawable resource id, and
 * getView binds that id into a recycled face_iv view. setList must run before the adapter is
 * attached, because it supplies both the rows and the inflater that getView uses.
 */
package com.dorvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvibex.kuyqi.R;

import java.util.List;
import java.util.Map;

public class EmojiGridAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, Integer>> list;
	private LayoutInflater mInflater;
	
	public EmojiGridAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Map<String, Integer>> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		if (convertView == null) {
			// Passing no parent means the layout root's layout_ attributes are not applied when
			// the item is inflated.
			convertView = mInflater.inflate(R.layout.emoji_item, null);
			holder = new GridHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.face_iv);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		Map<String, Integer> row = list.get(position);
		if (row != null) {
			// A row without "img" fails on unboxing; the exception is swallowed and the reused
			// view keeps its previous image.
			try {
				int imgId=row.get("img");
				holder.image.setImageResource(imgId);
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	private class GridHolder {
		ImageView image;
		TextView title;
		TextView reply;
		TextView yes;
		TextView time;
	}


}
