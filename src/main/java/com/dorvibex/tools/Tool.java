/*
 * Gathers the app's shared helpers: SQL statements passed to mDb that store one audit id and the
 * logged-in user's JSON, multipart HTTP POST calls that send a service name and JSON parameters to
 * the server, and helpers for text, HTML, images and caching. The constructor stores the context,
 * creates mDb and builds the bitmap cache in static fields, so a Tool must be constructed before
 * any static helper that reads context or mDb is called. Each new Tool replaces these statics.
 * Server calls go from Get_Data, Get_newCount or Get_dataList to getData, then to the static
 * Function. Failures end in empty results rather than exceptions.
 */
package com.dorvibex.tools;

import Mydb.storage.DB;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.kuyqi.R;
import com.dorvibex.view.UTextView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class Tool {
	/**
	 * Shared across all Tool instances and callers; nothing here fills it.
	 */
	public static JSONArray datalist=new JSONArray();
	/**
	 * The logged-in user as JSON, shared app-wide; SetUserInfo saves it and getUserInfo reloads it
	 * from the User table.
	 */
	public static JSONObject User=new JSONObject();
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Base of every request and image URL below. getData posts to SeverAddres, and getHtml
	 * prefixes relative image names with SeverAddresimg1.
	 */
	public static String SeverHost="http://news-server.example:88/serv/";
	public static String SeverAddres="http://news-server.example:88/serv/index.php";
	public static String SeverAddresimg1="http://news-server.example:88/public/news/";
	public static String SeverAddresimg2="http://news-server.example:88/public/news/m_/";
	public static String SeverAddressUser="http://news-server.example:88/public/face/f_";
	
	/**
	 * Per instance, so showProgressDismiss only closes a dialog opened through the same Tool.
	 */
	ProgressDialog progressDialog;
	/**
	 * Static, so all callers share one cache and each constructor call replaces it, dropping
	 * cached bitmaps.
	 */
	static LruCache<String, Bitmap> mMemoryCache;
	static Context context;
	static DB mDb;
	static kuozhan mKuozhan =new kuozhan();
	public Tool(Context c){
		 context=c;
		 mDb=new DB(context);
		 // Maximum heap size in kilobytes; an eighth of it is the cache size.
		 final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	        // Integer division of the heap in kilobytes: a 64 MB heap is 65536 KB, giving an 8192
	        // KB cache.
	        final int cacheSize = maxMemory / 8;

	        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

	            @Override
	            protected int sizeOf(String key, Bitmap bitmap) {
	                // The cache size will be measured in kilobytes rather than
	                // number of items.
	                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	            }

	            
	        };

	    
	}
	 
	/**
	 * Returns the shared static cache, not a per-instance one.
	 */
	public  LruCache<String, Bitmap> getChache(){
		return mMemoryCache;
	}
	public void showProgressShow(Activity c){
		// Indeterminate and not cancelable with the back key; it stays until showProgressDismiss
		// is called.
		progressDialog=ProgressDialog.show(c, "","",true,false);
	}
	public void showProgressDismiss(){
		if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
	}
	public void SetAuditPost(String  id){
		// The delete runs first, so auditlist holds at most one id. Doubling single quotes keeps
		// the value inside the SQL literal: a'b becomes 'a''b'.
		try{
			mDb.performSQl("delete from auditlist");
			mDb.performSQl("insert into auditlist (id) values('"+String.valueOf(id).replace("'", "''")+"')");
		}catch(Exception e){
			
		}
	}
	public String  getAuditPost(){
		// "0" is returned when the table is empty or any step throws.
		String  ret="0";
		try{
		   Cursor cursor = mDb.GetData("select id from auditlist", null);
		    if (cursor.moveToFirst()) {
		    	ret=cursor.getString(0);
		    }	
		    cursor.close();
		}catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Puts row in the place of the list row with the same "id", or inserts it at index at when no
	 * row has that id; returns the index for the next new row.
	 */
	public static int putRow(List<Map<String, String>> list, Map<String, String> row, int at) {
		// Precondition: every row in list has a non-null "id", or equals throws. A replaced row
		// keeps its position. With ids [1,2] and at=0, a row with id 2 replaces index 1 and 0 is
		// returned unchanged. A row with id 3 goes to index 0 and 1 is returned. at must be
		// between 0 and list.size().
		for (int k = 0; k < list.size(); k++)
			if (list.get(k).get("id").equals(row.get("id"))) {
				list.set(k, row);
				return at;
			}
		list.add(at, row);
		return at + 1;
	}

	public void UserExit(){
		// Only the stored row is deleted; the in-memory User object keeps its contents.
		if(User!=null)
			try{
				mDb.performSQl("delete from User");
			}catch(Exception e){
				
			}
	}
	public void SetUserInfo(){
		if(User!=null)
			try{
				mDb.performSQl("delete from User");
				// The stored row is always replaced, so the table holds one user; quotes are
				// doubled as in SetAuditPost.
				mDb.performSQl("insert into User (userinfo) values('"+User.toJSONString().replace("'", "''")+"')");
			}catch(Exception e){
				
			}
	}
	public boolean getUserInfo(){
		boolean ret=false;
		// User is emptied first, so if no row exists or parsing fails, the caller sees an empty
		// user and false.
		if(User!=null)User.clear();
		try{
		   Cursor cursor = mDb.GetData("select userinfo from User", null);
		    if (cursor.moveToFirst()) {
		    	User=JSON.parseObject(cursor.getString(0));
		    	if(User!=null)ret=true;
		    }	
		    cursor.close();
		}catch(Exception e){
			
		}
		return ret;
	}
	
	public  JSONObject Get_Data(String SeviceName,JSONObject info){
		JSONObject toObject=new JSONObject();
		try {
			JSONObject jsonObject = getData(SeviceName,info);
			// An empty or null reply is returned as an empty object, so callers never get null.
			if(jsonObject!=null&&!jsonObject.isEmpty()){
				toObject=jsonObject;
			}
		} catch (Exception e) {
		}	
		return toObject;
	}
	
	public  JSONObject Get_newCount(){
		JSONObject toObject=new JSONObject();
		try {
			JSONObject info=new JSONObject();
			// Fixed request: the first 10 items from offset 0 with lasttime "0", sent to the
			// "new_data" service.
			info.put("lasttime", "0");
			info.put("start", "0");
			info.put("count", "10");
			JSONObject jsonObject = getData("new_data",info);
			if(jsonObject!=null&&!jsonObject.isEmpty()){
				toObject=jsonObject;
			}
		} catch (Exception e) {
		}	
		return toObject;
	}
	public  JSONArray Get_dataList(String SeviceName,JSONObject info){
		
		JSONArray toObject=new JSONArray();
		try {
			JSONObject jsonObject = getData(SeviceName,info);
			if(jsonObject!=null&&!jsonObject.isEmpty()){
				// Only the reply's "result" field is parsed as an array; on any failure an empty
				// array is returned.
				toObject=JSON.parseArray(jsonObject.getString("result"));
			}
		} catch (Exception e) {
		}	
		return toObject;
	}
	
	public JSONObject getData(String SeviceName,JSONObject info) {
		JSONObject ResultObject = new JSONObject();
		
 		try {
 			// Two multipart fields are built: "service" carries the service name and "param"
 			// carries the whole info object serialized as one JSON string.
 			List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
 			HashMap<String, String> _HashMap = new HashMap<String, String>();
 			_HashMap.put("key","service");
 			_HashMap.put("value",SeviceName);
 			mapList.add(_HashMap);

 			HashMap<String, String> _HashMap1 = new HashMap<String, String>();
 			_HashMap1.put("key","param");
 			_HashMap1.put("value",info.toJSONString());
 			mapList.add(_HashMap1);
 		    
 			String result = Function(Tool.SeverAddres,mapList);// http
 	        // The check lowercases the reply. A reply containing "execute errorout of" also
 	        // contains "execute error", so it is never parsed and ResultObject stays empty. Any
 	        // other reply is parsed as JSON.
 	        if (result != null&&!result.toLowerCase().contains("execute errorout of")) {
 	        	 ResultObject = JSON.parseObject(result);
 	        } else if (result != null&&!result.toLowerCase().contains("execute error")) {
 	        	 ResultObject = JSON.parseObject(result);
 	        }
 	        Log.v("re",result);
	} catch (Exception e) {
		e.printStackTrace();
	}
		return ResultObject;
	}
	
	public JSONObject getData(String SeviceName) {
		// Same as the two-argument getData, but only the "service" field is posted.
		JSONObject ResultObject = new JSONObject();
		
 		try {
 			List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
 			HashMap<String, String> _HashMap = new HashMap<String, String>();
 			_HashMap.put("key","service");
 			_HashMap.put("value",SeviceName);
 			mapList.add(_HashMap);
 		    
 			String result = Function(Tool.SeverAddres,mapList);// http
 	        if (result != null&&!result.toLowerCase().contains("execute errorout of")) {
 	        	 ResultObject = JSON.parseObject(result);
 	        } else if (result != null&&!result.toLowerCase().contains("execute error")) {
 	        	 ResultObject = JSON.parseObject(result);
 	        }
 	        Log.v("re",result);
	} catch (Exception e) {
		e.printStackTrace();
	}
		return ResultObject;
	}
	
	
	/**
	 * Shows a custom toast with the given message.
	 */
	public void showToast(Activity c,String  StrMSG) {
		LayoutInflater inflater = LayoutInflater.from(c);  
	    View view = inflater.inflate(R.layout.my_toast,  
	        (ViewGroup)c.findViewById(R.id.toast_layout_root));  
	    SpannableString ss =new SpannableString(StrMSG);
	      // The black colour span covers the whole message; an empty message gives an empty span.
	      ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
	              StrMSG.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    UTextView textView=(UTextView) view.findViewById(R.id.text);  
	    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER); 
	    textView.setText(ss);
	    Toast toast = new Toast(c);  
	    // A short toast built from the custom layout and centred on screen.
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(view);
	    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);  
	    toast.show();  
        }
	
	public String Function(String Url,Activity c) {
		// Returns "" without any request when no network is available.
		if (!isNetworkConnected(c))
			return "";
			
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays "" when the request or read throws; errors are only printed.
		return result;
	}
	
	
	public String Function(String Url){
		// Uses the static context, so a Tool must have been constructed first or this returns "".
		if(!isNetworkConnected(context))return "";
		String result="";
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Url);
        try {
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            sb.append(reader.readLine() + "\n");
            String line = "0";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result=sb.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
	}

	/**
	 * Static and used by getData. It depends on the static context set by the constructor, and a
	 * null context makes isNetworkConnected return false and the call return "".
	 */
	public static String Function(String Url,List<HashMap<String, String>> params){
		if(!isNetworkConnected(context))return "";
		String result="";
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Url);
        try {
		  MultipartEntity entityy=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		  // Each map supplies one part: "key" is the part name and "value" the body text, encoded
		  // as UTF-8.
		  for(HashMap<String, String> map:params){
			  entityy.addPart(map.get("key"),new StringBody(map.get("value"),Charset.forName(HTTP.UTF_8))); 				
	      }

            httppost.setEntity(entityy);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            sb.append(reader.readLine() + "\n");
            String line = "0";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result=sb.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Checks whether a network is available.
	 * @param context
	 * @return
	 */
	 public static boolean isNetworkConnected(Context context) {  
	     // Returns false for a null context or when there is no active network; otherwise it
	     // reports isAvailable.
	     if (context != null) {  
	         ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                 .getSystemService(Context.CONNECTIVITY_SERVICE);  
	         NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	         if (mNetworkInfo != null) {  
	             return mNetworkInfo.isAvailable();  
	         }  
	     }  
	     return false;  
	 }
	 
	 /**
	  * Returns the SDK version of the device.
	  * @return
	  */
	 public static int getPhoneAndroidSDK() {
	        int version = 0;
	        try {
	            // Build.VERSION.SDK is a string; if it is not numeric the method returns 0.
	            version = Integer.valueOf(android.os.Build.VERSION.SDK);
	        } catch (NumberFormatException e) {
	            e.printStackTrace();
	        }
	        return version;
	    }
	 
	 public static String Reshape(String str){
			// Static and delegates to the static mKuozhan instance.
			return mKuozhan.Reshape(str);
	 }
	 
	    public String getFromAssets(String fileName) {
	        String Result = "";
	        try {
	            // Reads through the static context, so a Tool must exist first.
	            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
	            BufferedReader bufReader = new BufferedReader(inputReader);
	            String line = "";
	            while ((line = bufReader.readLine()) != null)
	                Result += line;
	            bufReader.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return Result;
	    }
	    
	    public String[] getFromAssetsArr(String fileName){
	        List<String> list=new ArrayList<String>();
	    	try { 
	            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
	            BufferedReader bufReader = new BufferedReader(inputReader);
	            String line = "";
	            // One array element per line; a missing asset gives an empty array.
	            while ((line = bufReader.readLine()) != null)
	            	list.add(line);
	            bufReader.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			return  list.toArray(new String[] {});
	    }
	    
	    public  Bitmap getBitmapByUrl(String urlString) throws MalformedURLException, IOException  
	    {  
	        URL url=new URL(urlString);  
	        URLConnection conn=url.openConnection();  
	        // Waits up to 25 s to connect and 90 s between reads. BitmapFactory returns null when
	        // the bytes are not a decodable image.
	        conn.setConnectTimeout(25000);
	        conn.setReadTimeout(90000);
	        return BitmapFactory.decodeStream(conn.getInputStream()); 
	    } 
	    
	    // Builds a relative "time ago" text for a Unix timestamp given in seconds.
	    public static String getDateStr(long time){
	    	String ret="";
	    	Date date=new Date();
	    	long  now=date.getTime();
	    	// time is in seconds, so it is scaled to milliseconds before subtracting from now.
	    	long diff=now-(time*1000);
	    	long days=diff/(1000*60*60*24);
	    	// hours and minutes are the remainders below the next larger unit. For a diff of 27 h
	    	// 20 min, days=1, hours=3 and minutes=20.
	    	long hours=(diff/(1000*60*60))-(24*days);
	    	long minutes=(diff/(1000*60))-(24*days*60)-(60*hours);
	    	
	    	// Only the largest non-zero unit is reported: 27 h 20 min gives the days text with 1,
	    	// 3 h 20 min gives the hours text with 3, 45 min gives the minutes text. Anything
	    	// under a minute falls to the last branch.
	    	if(days!=0){
	    		ret=String.valueOf(days)+" \ufedb\ufbdc\ufee5 \ufe91\ufbd8\ufead\ufbd7\ufee5 \ufef3\ufeee\ufedf\ufefc\ufee7\ufed0\ufe8e\ufee5";
	    	}else if(hours!=0){
	    		ret=String.valueOf(hours)+"\ufeb3\ufe8e\ufe8b\ufeea\ufe95 \ufe91\ufbd8\ufead\ufbd7\ufee5 \ufef3\ufeee\ufedf\ufefc\ufee7\ufed0\ufe8e\ufee5";
	    	}else if(minutes!=0){
	    		ret=String.valueOf(minutes)+"\ufee3\ufbe9\ufee8\ufbd8\ufe95 \ufe91\ufbd8\ufead\ufbd7\ufee5 \ufef3\ufeee\ufedf\ufefc\ufee7\ufed0\ufe8e\ufee5";
	    	}else{
	    		ret="\ufbaa\ufe8e\ufeaf\ufbe8\ufeae";
	    	}
	    	
	    	
	    	return ret;
	    }
	    
	    public    ImageLoader initImageLoader(Context context,
	            ImageLoader imageLoader,String dirName) {
	    	ImageLoader instance = ImageLoader.getInstance();
	        // ImageLoader is a process-wide singleton, so an initialized instance is destroyed
	        // first; otherwise the new configuration, such as another dirName, would not take
	        // effect.
	        if(instance.isInited()){
	        	instance.destroy();
	        }
	        instance.init(initImageLoaderConfig(context,dirName));
	        return instance;
	    }
	    
	    private   ImageLoaderConfiguration initImageLoaderConfig(Context context,String dirName) {
	        // Three loader threads run below normal priority. LIFO loads the newest request first.
	        // Disk files are named by MD5 of the URL inside dirName with no size limit. Only one
	        // size of each image is kept in memory.
	        return new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .threadPoolSize(3)
	                .memoryCacheSize(getMemoryCacheSize(context))
	                .denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
	               .discCache(new UnlimitedDiscCache(new File(dirName)))
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .build();
	    }
	    
	    private   int getMemoryCacheSize(Context context) {
	    	int memoryCacheSize;
	    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR) {
		        int memClass = ((ActivityManager) context
		                .getSystemService(Context.ACTIVITY_SERVICE))
		                .getMemoryClass();
		        // memClass is in megabytes; 64 gives 64/8 = 8, so 8388608 bytes. Integer division
		        // rounds down, so 12 gives 1 MB.
		        memoryCacheSize = (memClass / 8) * 1024 * 1024;
	    	  }else{
		       // Fixed 2 MB when the device predates ECLAIR.
		       memoryCacheSize =2 * 1024 * 1024;
	    	 }
	        return memoryCacheSize;
	    }
	    
	    
	    private static String escapeAttribute(String value){
	    	// The ampersand is replaced first so the entities added later are not escaped again:
	    	// a"b& becomes a&quot;b&amp;.
	    	return value.replace("&", "&amp;")
	    			.replace("\"", "&quot;")
	    			.replace("'", "&#39;")
	    			.replace("<", "&lt;")
	    			.replace(">", "&gt;");
	    }
	    
	    public static String getHtml(String title,String img){
	    	
	    	
	      // Precondition: img is non-null. A blank img adds no image block.
	      if(!img.trim().equals("")){
	    	  if(!img.contains("http://")){
	    		  img=SeverAddresimg1+"m_"+img;
	    	  }
	    	  img=" <p><img  src=\""+escapeAttribute(img)+"\" style=\"height:200px; width: 100%\" /></p>";
	      }
	      
	     // Replacement is not repeated, so three spaces become two. Newlines become <br> so line
	     // breaks survive in HTML, and several characters are replaced with ASCII punctuation.
	     String s=title
	 			.replace("\u060c", ",")
				.replace("  ", " ")
				.replace(":", ":")
				.replace("_", " - ")
				.replace("&nbsp;", " ")
				.replace("\u061f", "?")
				.replace("\u0640", "-")
				.replace("\n", "<br>")
				.replace("\u061b", ";");Log.v("cccccc", s);
	      
	String htmlString = "<html>"
			+ "<head><meta http-equiv=Content-Type content=\"text/html; charset=utf8\">"
			+ "<style>" 
	        + "@font-face {" 
	    	+ "font-family: 'UKIJTuT';"
	        + "src: url('file:///android_asset/fonts/UKIJTuT.ttf');"
	        + "}"
			+ "body {"
			+ "font-family: UKIJTuT;"
			+ "font-size: medium;"
			+ "text-align: right;"
			+"DIRECTION: rtl;"
			+ "}"
			+ "b {"
			+ "font-family: UKIJTuT;"
			+ "font-size: medium;"
			+ "text-align: right;"
			+"DIRECTION: rtl;"
			+ "}"
			+ "span {"
			+ "font-family: UKIJTuT;"
			+ "font-size: medium;"
			+ "text-align: right;"
			+"DIRECTION: rtl;"
			+ "}"
			+ "p {"
			+ "font-family: UKIJTuT;"
			+ "font-size: 16;"
			+ "text-align: center;"
			+"DIRECTION: rtl;"
			+ "}"
			+ "</style>"
			
			+ "</head>"			
			+ "<body background=none >"+img+" <p>" + s +"</p>"
			+ "</body></html>";
	return htmlString;
	    	
	    }
	    
	    
	    /**
	     * Called once for each img tag when HTML is converted; it downloads on the calling thread.
	     */
	    public Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = null;
				try {
					URL imageUrl = new URL(source);
					URLConnection conn = imageUrl.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					d = Drawable.createFromStream(is, "");
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (d != null) {
					// Every image is drawn in a 44x44 box from (1,1) to (45,45). A failed download
					// returns null.
					d.setBounds(1, 1, 45, 45);
				}
				return d;
			}

		};
		
		public void changeString2tupianq(TextView textview,String str) {
			final StringBuffer sb = new StringBuffer(str);
			textview.setText("");
			// Each marker is exactly 9 characters: "motion_" plus two digits. For "hi motion_05
			// yo", "hi " is appended, 5 is parsed, the image is appended, and " yo" is appended on
			// the next pass.
			while (sb.length() > 0) {
				final int index = sb.toString().indexOf("motion_");
				if (index == -1) {
					textview.append(sb.toString());
					sb.delete(0, sb.length());
					break;
				}
				final String string1 = sb.toString().substring(0, index);
				textview.append(string1);
				sb.delete(0, index).toString();
				// Precondition: two digits follow every "motion_", or parseInt or substring
				// throws.
				int id = Integer.parseInt(sb.substring(7, 9)
								.toString());
				 setText(id,textview);
				sb.delete(0, 9);
			}

		}
		
		public void setText(int id,TextView view) {
			 	final DecimalFormat d = new DecimalFormat("00");
				// id is formatted back to two digits, so 5 looks up motion_05.
				Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), getresourceId("motion_"+d.format(id)));

				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				// 设置想要的大小
				int newWidth = 25;
				int newHeight =25;
				// 计算缩放比例
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				// The bitmap is scaled to exactly 25x25 pixels whatever its original aspect ratio.
				matrix.postScale(scaleWidth, scaleHeight);
				// 得到新的图片
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
						matrix, true);

				  ImageSpan mImageSpan = new ImageSpan(context,mBitmap);
				  SpannableString mSpannableString = new SpannableString("motion_"+d.format(id));
				  // The image covers the 9-character marker text, so copying the text yields
				  // "motion_05" rather than the picture.
				  mSpannableString.setSpan( mImageSpan, 0,9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				  view.append( mSpannableString );
		
			
		}
		
		public int getresourceId(String name){
			int resourceId = 0;
	    	try {
				// Looks up the drawable id by field name through reflection; 0 is returned when no
				// field has that name.
				resourceId = Integer.parseInt(R.drawable.class.getField(name).get(null).toString());
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return resourceId;
		}
	    
	          public boolean isNetworkConnected() {
	              ConnectivityManager cm = (ConnectivityManager) context
	                      .getSystemService(Context.CONNECTIVITY_SERVICE);
	              NetworkInfo ni = cm.getActiveNetworkInfo();
	              // Unlike the static overload, this counts a network that is still connecting. It
	              // reads the static context, so a Tool must have been constructed first.
	              return ni != null && ni.isConnectedOrConnecting();
	          }
	    
	   
}
