/*
 * Binds a list of JSON user records to list rows, each showing a rank number, an avatar, a display
 * name, score icons and two contact fields. setList must run before the adapter is used, because
 * it supplies both the list and the inflater that getCount and getView depend on. getView reuses
 * rows through a tagged ViewHolder and starts one AsyncLoadImage per row. That task fetches the
 * avatar in the background, stores it in the cache held by mTool, and applies it only while the
 * row's image tag still equals the uid. SetLivil turns a score into icon spans, which setText
 * builds from drawables that getresourceId finds by name.
 */
package com.dorvibex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.kuyqi.R;
import com.dorvibex.tools.ImageTools;
import com.dorvibex.tools.Tool;
import com.dorvibex.tools.kuozhan;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class User_ListAdapter extends BaseAdapter
{
	
	/**
	 * User records supplied by setList. This stays null until then, so getCount and getView need
	 * setList to have run.
	 */
	private List<JSONObject> list;
	private Context context;
	Tool mTool;
	/**
	 * Reshapes the chosen display name before it is set on the row.
	 */
	kuozhan mKuozhan=new kuozhan();
	public User_ListAdapter(Context c)
	{
		this.context = c;
		this.mTool = new Tool(this.context);
	}
	
	public void setList(List<JSONObject> _list)
	{
		this.list = _list;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		// Only JSONException is caught, so this returns null only when that is thrown. An
		// out-of-range index still throws from List.get.
		JSONObject ret = null;
		try {
			ret = list.get(arg0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getItemId(int arg0)
	{
		// The position doubles as the id, so ids follow row order rather than the user.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Views are inflated and looked up only for new rows. Recycled rows reuse the holder
		// stored as their tag.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.hot_user_list, null);
			holder = new ViewHolder();
			holder.imageViewNew=(ImageView) convertView.findViewById(R.id.imageView1);
			holder.UserName=(TextView) convertView.findViewById(R.id.textView1);
			holder.Score=(TextView) convertView.findViewById(R.id.textView2);
			holder.QQ=(TextView) convertView.findViewById(R.id.textView3);
			holder.weixin=(TextView) convertView.findViewById(R.id.textView4);
			holder.Scoretitle=(TextView) convertView.findViewById(R.id.textView5);
			holder.weixintile=(TextView) convertView.findViewById(R.id.textView7);
			holder.userNO=(TextView) convertView.findViewById(R.id.textView8);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = null;
		try {
			obj = list.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(obj!=null)
		{
			try
			   {
				   // The rank is derived from the position, so position 0 shows "No.1".
				   holder.userNO.setText("No."+String.valueOf(position+1));
				   // The uid tag is set before the load starts, so onProgressUpdate can tell
				   // whether this row still belongs to that user.
				   holder.imageViewNew.setTag(obj.getString("uid"));
				   // A recycled row shows the placeholder, not an earlier user's avatar, while this
				   // one loads or fails.
				   holder.imageViewNew.setImageResource(R.drawable.user);
				   AsyncLoadImage mAsyncLoadImage=new AsyncLoadImage();
				   // The argument order (face path, uid, holder) must match the casts in
				   // doInBackground.
				   mAsyncLoadImage.execute(obj.getString("face"),obj.getString("uid"),holder);
			   
				   	String UserNamee=obj.getString("uname");
					// A nick_name is used only when it is present and non-blank after trimming;
					// otherwise uname is shown.
					if(obj.getString("nick_name")!=null && !obj.getString("nick_name").trim().equals(""))
					{
						UserNamee=obj.getString("nick_name");
					}
				   	// The text is cleared first because SetLivil only appends, and a recycled row
				   	// would otherwise keep the previous user's icons.
				   	holder.Score.setText("");
				   	SetLivil(obj.getString("money"),holder.Score);
	     		   	holder.QQ.setText(obj.getString("qq"));
	     		   	holder.weixin.setText(obj.getString("weixin"));
	     		   	holder.UserName.setText(mKuozhan.Reshape(UserNamee));
	     		   	
			  }catch(Exception e){}
				
			
		}
		
		return convertView;
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) 
	{
		// The bitmap is stored only when the key is absent, so the first bitmap cached for a uid
		// is kept.
		if (getBitmapFromMemCache(key) == null) 
		{
			mTool.getChache().put(key, bitmap);
		}
	}
	private Bitmap getBitmapFromMemCache(String key) 
	{
		return mTool.getChache().get(key);
	}
	public void SetImage(ImageView img,Bitmap mBitmap)
	{
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
		// The scaled bitmap keeps the original dimensions, and its corners are rounded with radius
		// 20 before display.
		resizedBitmap = ImageTools.getRoundedCornerBitmap(resizedBitmap,20);
		img.setImageBitmap(resizedBitmap);
	}
	/**
	 * doInBackground runs off the UI thread and fetches the drawable. publishProgress hands it to
	 * onProgressUpdate on the UI thread, where views may be touched.
	 */
	class AsyncLoadImage extends AsyncTask<Object, Object, Void>
	{
		@Override
		protected Void doInBackground(Object... params)
		{
			try
			{
				String  imgPath=params[0].toString();
				String  key=(String) params[1];
				Drawable d=null;
				ViewHolder holder=(ViewHolder) params[2];
				// A path containing "http" anywhere is fetched as given. Otherwise it is appended
				// to the server prefix, so "upload/a.png" becomes SeverAddressUser +
				// "upload/a.png".
				if(imgPath.contains("http"))
				{
					d=  mTool.imgGetter.getDrawable(imgPath);
				}else
				{
					// relative paths are resolved against the user server address
					String imgUrl=Tool.SeverAddressUser+imgPath;
					d=  mTool.imgGetter.getDrawable(imgUrl);
				}
				// A null drawable or any exception skips publishing, and the row keeps its
				// placeholder.
				if(d!=null)
				{
					publishProgress(d,key,holder);
				}
			}catch(Exception e)
		  {
			e.printStackTrace();
		  }
		  return null;
		}
		@Override
		protected void onProgressUpdate(Object... progress)
		{
			try 
		    {
				Drawable d=(Drawable) progress[0];
				String  key=(String) progress[1];
				ViewHolder holder=(ViewHolder) progress[2];
				// The cast assumes a BitmapDrawable. Any other type throws inside the try and is
				// silently dropped.
				BitmapDrawable bd = (BitmapDrawable) d;
		        Bitmap mBitmap = bd.getBitmap();
		        // The bitmap is cached even when the row has been recycled, so the cache still
		        // fills for that uid.
		        addBitmapToMemoryCache(key, mBitmap);
		        // only apply when the view has not been recycled for another user
		        if(key.equals(holder.imageViewNew.getTag().toString()))
		        {
		        	 SetImage(holder.imageViewNew,mBitmap);
		        }
	         }catch(Exception e){
			}
			return;
		}
	}
	
	private class ViewHolder
	{
		ImageView imageViewNew;
		TextView UserName;
		TextView Score;
		TextView QQ;
		TextView weixin;
		TextView Scoretitle;
		TextView weixintile;
		TextView userNO;
	}
	
	private LayoutInflater mInflater;
	/**
	 * Returns true if any ASCII digit 0-9 occurs anywhere in str. For example, "ab1" gives true
	 * and "abc" gives false; a null str throws.
	 */
	public boolean isHaveDigit(String str)
	{
		String str1 = "0123456789";    // 该String中包含所有的数字
		boolean yesOrNo = false;
		char[] cc = str1.toCharArray();
		for (char c : cc) 
		{
			if(str.contains(String.valueOf(c)))
			{
				yesOrNo = true;
				break;
			}
		}
		return yesOrNo;
	}
	/**
	 * date is in seconds and is multiplied by 1000 to compare with the current time in
	 * milliseconds. Only the largest nonzero unit is reported: a difference of 90,061,000 ms gives
	 * days=1, hours=1, minutes=1, so the day text is chosen.
	 */
	public static String getDateStr(long date)
	{
		String ret="";
		long now = new Date().getTime (); 
		long diff =now-date*1000;
		long days = diff/(1000 * 60 * 60 * 24); 
		long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60); 
		long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
		if(days!=0)
		{
			ret=String.valueOf(days)+" \ufedb\ufbdc\ufee5 \ufe91\ufbd8\ufead\ufbd7\ufee5 \ufef3\ufeee\ufedf\ufefc\ufee7\ufed0\ufe8e\ufee5";
		}else
		{
			if(hours!=0)
			{
				ret=String.valueOf(hours)+"\ufeb3\ufe8e\ufe8b\ufeea\ufe95 \ufe91\ufbd8\ufead\ufbd7\ufee5 \ufef3\ufeee\ufedf\ufefc\ufee7\ufed0\ufe8e\ufee5";
			}else
			{
				if(minutes!=0)
				{
					ret=String.valueOf(minutes)+"\ufee3\ufbe9\ufee8\ufbd8\ufe95 \ufe91\ufbd8\ufead\ufbd7\ufee5 \ufef3\ufeee\ufedf\ufefc\ufee7\ufed0\ufe8e\ufee5";
				}else
				{
					// Less than a full minute gives this fixed text with no number.
					ret="\ufbaa\ufe8e\ufeaf\ufbe8\ufeae";
				}
			}
		}
		return ret;
	}
	/**
	 * When a system default proxy host is set, the connection goes through it as an HTTP proxy on
	 * the default port. Otherwise it opens directly.
	 */
	public HttpURLConnection getURLConnection(String url) throws Exception
	{  
		java.net.Proxy p ;
		String proxyHost = android.net.Proxy.getDefaultHost();   
		if(proxyHost!=null)
		{
			p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(android.net.Proxy.getDefaultHost(),android.net.Proxy.getDefaultPort())); 
			return (HttpURLConnection)new URL(url).openConnection(p); 
		}
		return (HttpURLConnection)new URL(url).openConnection();
	}
	
	/**
	 * MyScore must parse as an int, or NumberFormatException propagates to the caller. Icons are
	 * appended in order: stars, moons, suns, crowns. Example: 3400 gives stars=17, moon=4, sun=1,
	 * crown=0, so one star (17-16), no moon (4-4) and one sun.
	 */
	public void SetLivil(String MyScore,TextView v)
	 {
		 int ms=Integer.parseInt(MyScore);
		 // every 200 points is a star, 4 stars a moon, 4 moons a sun, 4 suns a crown
		 int stars=ms/200;
		 int moon=stars/4;
		 int sun=moon/4;
		 int crown=sun/4;  
		 for(int i=0;i<stars-moon*4;i++)
		 {
			 this.setText(0, v);
		 }
		 for(int i=0;i<moon-sun*4;i++)
		 {
			 this.setText(1, v);
		 }
		 for(int i=0;i<sun-crown*4;i++)
		 {
			 this.setText(2, v);
		 }
		 for(int i=0;i<crown;i++)
		 {
			 this.setText(3, v);
		 }
		 // Scores 1-199 get a single star even though stars is 0. A score of 0 or less shows no
		 // icon.
		 if(moon==0&&sun==0&&crown==0&&ms>0&&ms<200)
		 {
			 this.setText(0, v);
		 }
	 }



	/**
	 * Appends one level icon to view: the drawable named "motion_level_" plus id, scaled to 30x30
	 * pixels. SetLivil calls this with ids 0-3.
	 */
	public void setText(int id,TextView view)
	{
		try
		{
			DecimalFormat myformat = new DecimalFormat("0");
			// If the name is not found, getresourceId returns 0, decoding fails, and the empty
			// catch below appends nothing.
			Bitmap mBitmap = BitmapFactory.decodeResource(this.context.getResources(),getresourceId("motion_level_"+myformat.format(id)));
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			int newWidth = 30;
			int newHeight = 30;
			// Separate x and y factors stretch any source size to exactly 30x30, for example 60x45
			// scales by 0.5 and about 0.667.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix,true);
			ImageSpan mImageSpan = new ImageSpan(context, mBitmap);
			SpannableString mSpannableString = new SpannableString("motion_level_"+myformat.format(id));
			// The span covers characters 0-14, which is exactly the length of "motion_level_" plus
			// one digit. The whole placeholder text is therefore drawn as the image.
			mSpannableString.setSpan(mImageSpan, 0, 14,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        view.append(mSpannableString);
		}catch(Exception e){}
      
	}

	/**
	 * Reads the static int field with this name from R.drawable by reflection. Returns 0 if the
	 * field is missing or unreadable.
	 */
	public int getresourceId(String name)
	{
		try
		{
			Class drawable=R.drawable.class;
			Field field=drawable.getField(name);
			// looks up the drawable id by its field name via reflection
			return Integer.parseInt(field.get(null).toString());
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
