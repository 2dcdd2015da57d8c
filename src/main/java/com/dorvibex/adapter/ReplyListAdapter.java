/*
 * Lists replies as alternating items: even positions use the my_reply2 block with replycontent1
 * and User1, odd positions the my_reply1 block with replycontent2 and User2. Each row map supplies
 * "arcontent" and "arname". setList must be called before the adapter is used, since it sets the
 * rows and the inflater getView relies on.
 */
package com.dorvibex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvibex.kuyqi.R;
import com.dorvibex.tools.Tool;
import com.dorvibex.view.UTextView;

import java.util.List;
import java.util.Map;

public class ReplyListAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, String>> list;
	private LayoutInflater mInflater;
	
	Tool mTool;
	Typeface mTypeface;
	public ReplyListAdapter(Context context) {
		this.context = context;
		mTool=new Tool(context);
        mTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/UKIJTuT.ttf");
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
			convertView = mInflater.inflate(R.layout.listitem_reply, null);
			holder = new ViewHolder();

			// All four text views are looked up once per inflated item, because a recycled item
			// may later be bound at either parity.
			holder.replycontent1=(UTextView)convertView.findViewById(R.id.textView4);
			holder.User1=(UTextView)convertView.findViewById(R.id.textView3);
			holder.replycontent2=(UTextView)convertView.findViewById(R.id.textView2);
			holder.User2=(UTextView)convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so a reused view shows the layout of its new position's parity: even
		// positions my_reply2, odd ones my_reply1.
		boolean even = position%2==0;
		convertView.findViewById(R.id.my_reply2).setVisibility(even ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.my_reply1).setVisibility(even ? View.GONE : View.VISIBLE);
		Map<String, String> row = list.get(position);
		if (row != null) {
			try {
				// Fills only the pair inside the block visible for this parity; the hidden pair
				// keeps whatever it last held, but stays out of sight until a bind of its own
				// parity overwrites it.
				if(position%2==0)
				{
					holder.replycontent1.setText(row.get("arcontent"));
					holder.User1.setText(row.get("arname"));
				}
				else
				{
					holder.replycontent2.setText(row.get("arcontent"));
					holder.User2.setText(row.get("arname"));
				}
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	private class ViewHolder {
		UTextView replycontent1,User1;
		UTextView replycontent2,User2;
	}
		
	
}
