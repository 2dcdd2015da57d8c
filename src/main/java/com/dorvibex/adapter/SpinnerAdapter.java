/*
 * Binds a list of JSON objects to spinner rows, each showing the object's "title" string in a row
 * view reused through a tag holder. setList must run before the adapter is used, because it both
 * supplies the rows and gets the inflater that getView needs.
 */
package com.dorvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.kuyqi.R;

import java.util.List;

/**
 * Spinner rows showing each object's "title".
 */
public class SpinnerAdapter extends BaseAdapter {
	private Context context;
	public List<JSONObject> list;
	private LayoutInflater mInflater;

	public SpinnerAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<JSONObject> list) {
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
		// The position doubles as the id, so ids do not stay with their rows when the list
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_item, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null element keeps whatever title the reused view showed last.
		JSONObject item = list.get(position);
		if (item != null) {
			holder.title.setText(item.getString("title"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
	}

}
