/*
 * Binds a list of string maps to post rows that show the title, reply count, yes count and a time
 * text made by MediaListAdapter.getDateStr, reusing row views through a tag holder. setList must
 * be called before use, because it supplies both the rows and the inflater. AppListAdapter reuses
 * this binding unchanged.
 */
package com.dorvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvibex.kuyqi.R;

import java.util.List;
import java.util.Map;

/**
 * Text post rows: title, time ago, reply count and "yes" count of each row map.
 */
public class TextListAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, String>> list;
	private LayoutInflater mInflater;

	public TextListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Map<String, String>> list) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_text, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.time = (TextView) convertView.findViewById(R.id.TextView01);
			holder.reply = (TextView) convertView.findViewById(R.id.TextView02);
			holder.yes = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null row leaves the reused view showing its previous row's texts.
		Map<String, String> row = list.get(position);
		if (row != null) {
			// Fields are set in order, so if "time" is missing or not a number, parseLong throws
			// after title, reply and yes are set, and only the time keeps its old text.
			try {
				holder.title.setText(row.get("title"));
				holder.reply.setText(row.get("reply"));
				holder.yes.setText(row.get("yes"));
				// "time" is in seconds since the epoch.
				holder.time.setText(MediaListAdapter.getDateStr(Long
						.parseLong(row.get("time"))));
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView reply;
		TextView yes;
		TextView time;
	}

}
