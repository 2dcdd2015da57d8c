/*
 * Binds media rows (title, reply, yes, id, pic and time keys) into list items and loads each
 * thumbnail in the background. setImageView checks an LRU memory cache keyed by the row's id; on a
 * miss it clears the image and starts an AsyncLoadImage. Its onProgressUpdate, on the UI thread,
 * stores the bitmap and applies it through SetImage only if the ImageView's tag still holds that
 * id, since recycled items may have moved to another row before the download ends. getDateStr
 * turns the row's epoch seconds into a relative age label.
 */
package com.dorvibex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvibex.kuyqi.R;
import com.dorvibex.tools.Tool;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MediaListAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, String>> list;
	private LayoutInflater mInflater;
	/**
	 * Bitmaps by row id, sized in KB; shared by all items so scrolling back reuses earlier
	 * downloads.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	Tool mTool;
	Typeface mTypeface;
	int screenWidth;
	int screenHight;

	public MediaListAdapter(Context context) {
		this.context = context;
		mTool=new Tool(context);
        mTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/UKIJTuT.ttf");
        // The cache budget is an eighth of the heap limit in KB; for example, a 256 MB maxMemory
        // gives 32768.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Cache size in kilobytes, matching sizeOf below.
        final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times height, in KB: a 200 by 100 ARGB_8888 bitmap has 800 row
				// bytes, so 80000 / 1024 gives 78; bitmaps under 1 KB count as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;  
			}
		};
		Activity activity=(Activity) context;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHight = activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Must run before the adapter is attached: it provides the rows and the inflater getView uses.
	 */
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
			convertView = mInflater.inflate(R.layout.listitem_media, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.time = (TextView) convertView.findViewById(R.id.TextView01);
			holder.reply = (TextView) convertView.findViewById(R.id.TextView02);
			holder.yes = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> row = list.get(position);
		if (row != null) {
			try {
				holder.title.setText(row.get("title"));
				holder.reply.setText(row.get("reply"));
				holder.yes.setText(row.get("yes"));
				
				// The tag records which row id this ImageView now shows, for the check made when
				// an async result arrives.
				holder.image.setTag(row.get("id"));
				setImageView(holder, row.get("id"), row.get("pic"));
				// "time" is in seconds since the epoch. If it is missing or unparsable, only the
				// time is left unset; the image is bound above.
				holder.time.setText(getDateStr(Long
						.parseLong(row.get("time"))));
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
		TextView reply;
		TextView yes;
		TextView time;
	}

	/**
	 * On a cache hit the bitmap is applied at once; on a miss the view is blanked so a recycled
	 * item does not show the previous row's picture while loading.
	 */
	private void setImageView(ViewHolder viewHolder, String key, String imgPath) {
		final Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap == null) {
			viewHolder.image.setImageBitmap(null);
			new AsyncLoadImage().execute(imgPath,key,viewHolder);
		} 
		else
		{
			if(key.equals(viewHolder.image.getTag().toString()))
				SetImage(viewHolder.image,bitmap);
		}
	}

	/**
	 * Keeps the first bitmap stored for a key; a later load for the same id is not cached again.
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
	/**
	 * Sizes the view from the screen width: height is the bitmap height scaled by screenWidth /
	 * bitmapWidth, replaced by 300 when over 600, then both sides are halved. On a 1080-wide
	 * screen a 540x270 bitmap scales by 2 to 540 high, giving 540x270; a 400x400 one reaches 1080,
	 * is capped to 300, giving 540x150.
	 */
	public void SetImage(ImageView imageView,Bitmap oBitmap)
	{
		
		Bitmap bbBitmap=Bitmap.createScaledBitmap(oBitmap,oBitmap.getWidth(), oBitmap.getHeight(), true);
		imageView.setImageBitmap(bbBitmap);
		
		Activity activity=(Activity) context;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		float scale=(float)width/bbBitmap.getWidth();
    	int newheight=(int)Math.ceil(bbBitmap.getHeight()*scale);
    	
    	if(newheight>600)
    		newheight=300;
    	LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width/2,newheight/2);
    	imageView.setLayoutParams(layoutParams);
    	
	}
	
	/**
	 * Params are passed as imgPath, key, ViewHolder in that order, matching the casts in both
	 * methods.
	 */
	class AsyncLoadImage extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			
			try {
				String imgPath=params[0].toString();
				String key=(String) params[1];
				ViewHolder viewHolder=(ViewHolder) params[2];
				String imgUrl=Tool.SeverAddresimg1+"s_"+imgPath;
				Drawable zoomImg=mTool.imgGetter.getDrawable(imgUrl);
				if(zoomImg!=null)
					this.publishProgress(zoomImg,key,viewHolder);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			try {
			Drawable drawable = (Drawable)values[0];
			String key=(String) values[1];
			ViewHolder viewHolder=(ViewHolder) values[2];
			
			// Only BitmapDrawable results can be cached; any other drawable type throws here and
			// the exception is ignored.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap obitmap=bd.getBitmap();
			addBitmapToMemoryCache(key,obitmap);
			if(key.equals(viewHolder.image.getTag().toString()))
				SetImage(viewHolder.image,obitmap);
			} catch (Exception e) {
			}
		}

		
	}
	
	/**
	 * Elapsed milliseconds are now minus longtime times 1000, split into whole days, remaining
	 * hours and remaining minutes; the largest nonzero unit is shown with its fixed suffix. For a
	 * time 90 minutes back, elapsed is 5,400,000 ms: day 0, hour 1, min 30, so the hour label with
	 * 1 is returned. Under a minute yields the fixed text of the last branch.
	 */
	public static String getDateStr(long longtime) {
		Date nd = new Date();
		long ntime = nd.getTime();
		long time = ntime - longtime * 1000;

		long day = time / (24 * 60 * 60 * 1000);
		long hour = time / (60 * 60 * 1000) - day * 24;
		long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
		String Timers = "";
		if (day != 0)
			Timers = String.valueOf(day) + " \ufedb\ufbdc\ufee5 \ufe91\ufbd8\ufead\ufbd7\ufee5 ";
		else if (hour != 0)
			Timers = String.valueOf(hour) + "\ufeb3\ufe8e\ufe8b\ufeea\ufe95 \ufe91\ufbd8\ufead\ufbd7\ufee5 ";
		else if (min != 0)
			Timers = String.valueOf(min) + "\ufee3\ufbe9\ufee8\ufbd8\ufe95 \ufe91\ufbd8\ufead\ufbd7\ufee5 ";
		else
			Timers = "\ufbaa\ufe8e\ufeaf\ufbe8\ufeae";

		return Timers;
	}
	
}
