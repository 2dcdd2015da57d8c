/*
 * Shows one post and its replies. setdata reads the post id, author uid and counts from the
 * launching intent's extras, then starts threads that fetch the post body, the author profile and
 * the first page of replies through Tool. Each thread stores its result in a field and posts "ok"
 * or "null" to its own main-thread Handler, which renders that result. A sent reply goes to the
 * top of the shared list at once and is posted to the server in another thread. The share dialog
 * builds a webpage message for chat or timeline and sends it through the IWXAPI registered in
 * onCreate.
 */
package com.dorvibex.kuyqi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.adapter.ReplyListAdapter;
import com.dorvibex.tools.ImageTools;
import com.dorvibex.tools.Tool;
import com.dorvibex.view.ReplayListView;
import com.dorvibex.view.UButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the emoji picker's click and backspace listener, so taps in the EmojiconsFragment
 * edit the reply field.
 */
public class ShowActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	WebView mWebView;  
	Bundle mBundle;
	Tool mTool;
	LayoutInflater mLayoutInflater;
	LinearLayout TopLayout;
	ReplayListView mRelayListView;
	ReplyListAdapter mReplyListAdapter;
	/**
	 * Backing rows for the reply adapter, keyed id, arid, arname and arcontent. Fetched replies
	 * are appended; a reply sent from here is inserted at index 0.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Each of these JSON fields is written by one worker thread and read only by the matching
	 * handler after that thread's message arrives.
	 */
	JSONObject jsonObjectReolyReturn=new JSONObject();
	JSONObject jsonObjectUserInfo=new JSONObject();
	JSONObject jsonObjectContent=new JSONObject();
	JSONArray jsonArrayReply=new JSONArray();
	TextView newCountText; 
	ImageView newPost,mRoundImageView;
	
	TextView mTextViewReply,mTextViewYes,mTextViewUserName,mTextViewXarap;
	String id;
	/**
	 * Public static field, reassigned and re-registered with Tool.APP_ID on every onCreate.
	 */
	public static IWXAPI api;
	/**
	 * Author avatar loaded by CommsThreadUserInfo; handlerUserinfo casts it to BitmapDrawable
	 * before rounding it.
	 */
	Drawable drawable;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The feature must be requested before setContentView; the window rejects the request once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show);     
        
        api = WXAPIFactory.createWXAPI(this, Tool.APP_ID, false);
    	api.registerApp(Tool.APP_ID);
        
        // Order matters: setdata and Command use views and fields that init assigns.
        init();
        setdata();   
        Command();
        
    }    
	
	private void init() 
	{
		// setdata reads the reply, yes, id and uid strings from these extras.
		mBundle = getIntent().getExtras();
		mTool=new Tool(this);
		mImageLoader=mTool.initImageLoader(this, mImageLoader,".buwam");
		mLayoutInflater=getLayoutInflater();
		TopLayout = (LinearLayout) findViewById(R.id.MainTop);
		// The shared top bar is inflated detached and added to MainTop. Its right and left views
		// are wired later as the share and new-post buttons.
		View view = mLayoutInflater.inflate(R.layout.example_top, null);		
		
		FrameLayout f1=(FrameLayout) view.findViewById(R.id.top_new_hot);
		// INVISIBLE rather than GONE hides the frame but keeps its space in the bar.
		f1.setVisibility(View.INVISIBLE);
		TopLayout.addView(view);				
		mRelayListView= (ReplayListView) findViewById(R.id.relayListView1);
		mRelayListView.setDivider(null);
		mReplyListAdapter=new ReplyListAdapter(this);
		
		mTextViewReply= (TextView) findViewById(R.id.textView2);
		mTextViewYes= (TextView) findViewById(R.id.textView3);
		mTextViewUserName= (TextView) findViewById(R.id.UsertextView1);
		mRoundImageView= (ImageView) findViewById(R.id.UserroundImageView);		
		mTextViewXarap= (TextView) findViewById(R.id.textViewXarap);
		
		SendReply=(Button) findViewById(R.id.button2);
		DisPlayEmoji=(Button) findViewById(R.id.button1);
		emojiLayotLayout=(LinearLayout) findViewById(R.id.emojiLayout);
		mEditTextReplyContent= (EmojiconEditText) findViewById(R.id.editText1);
		// false asks EmojiconsFragment for its own emoji set instead of the system one, placed
		// into the emojicons container.
		setEmojiconFragment(false);
		  		 
		newCountText = (TextView) view.findViewById(R.id.example_right);
		newPost = (ImageView) view.findViewById(R.id.example_left);	
		newCountText.setBackgroundResource(R.drawable.moment);
		
	}
	
	
	private void setdata() 
	{
		
		// Hands the shared list to the adapter; every later change to list is followed by
		// notifyDataSetChanged to redraw.
		mReplyListAdapter.setList(list);		
		mRelayListView.setAdapter(mReplyListAdapter);
		mWebView=(WebView) findViewById(R.id.webView1);  
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mWebView.getLayoutParams(); 
		// WRAP_CONTENT lets the WebView size itself to the HTML loaded later by handlerContent.
		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		mWebView.setLayoutParams(linearParams); 
		mTextViewReply.setText(mBundle.getString("reply"));
		mTextViewYes.setText(mBundle.getString("yes"));
		id=mBundle.getString("id");
		// userMap holds the post id from here on, plus the user's uid and uname at send time, and
		// SendReplayContent reads all three.
		userMap.put("id", id);
		// A uid of "0" skips the profile fetch and shows a fixed label as the author name instead.
		if(!mBundle.getString("uid").equals("0"))
		{
			Thread myCommsThreadUser = new Thread(new CommsThreadUserInfo(mBundle.getString("uid")));  
			myCommsThreadUser.start();	
		} 
		else
		{
			
			mTextViewUserName.setText("\ufee7\ufeea\ufbde\ufead\ufee9\ufee1");
		}

		// The content and reply fetches run alongside the profile fetch and may finish in any
		// order; each handler touches only its own views and fields.
		Thread myCommsThread = new Thread(new CommsThreadContent(id));  
		myCommsThread.start(); 
				
		Thread myCommsThreadReply = new Thread(new CommsThreadReply(id));  
		myCommsThreadReply.start(); 
							
	}
	
	Button DisPlayEmoji,SendReply;
	LinearLayout emojiLayotLayout;
	EmojiconEditText mEditTextReplyContent;
	private void Command() 
	{
		DisPlayEmoji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggle: showing the panel also hides the soft keyboard so the two don't overlap;
				// hiding the panel leaves the keyboard alone.
				if(emojiLayotLayout.getVisibility() ==View.GONE)
				{
					emojiLayotLayout.setVisibility(View.VISIBLE);
					// peekDecorView returns null before the window has a decor view, and the
					// keyboard call is skipped then.
					View view = getWindow().peekDecorView();
					if (view != null) 
					{
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}					
				}
				else
				{
					emojiLayotLayout.setVisibility(View.GONE);
				}				
			}
		});		
		
		// Touching the text field closes the emoji panel. Returning false lets the EditText still
		// handle the touch and bring up the keyboard.
		mEditTextReplyContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				emojiLayotLayout.setVisibility(View.GONE);
				return false;
			}
		});
		
		SendReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// With no logged-in user this opens LoginActivity and sends nothing. Otherwise uid
				// and uname are copied from Tool.User into userMap before SendReplayContent reads
				// them.
				if(!mTool.getUserInfo())
				{
					final Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					userMap.put("uname", Tool.User.getString("uname"));
					userMap.put("uid", Tool.User.getString("uid"));
					SendReplayContent(mEditTextReplyContent.getText().toString());
				}
			}
		});
		
		mRoundImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// jsonObjectPostUser starts as an empty object and is replaced when the profile
				// arrives; until then the extras read from it are null.
				if(jsonObjectPostUser!=null)
				{
					 
						final Intent intent = new Intent(getApplicationContext(), PostListActivity.class);
						intent.putExtra("uid", jsonObjectPostUser.getString("uid"));						
						intent.putExtra("uname", jsonObjectPostUser.getString("uname"));
						intent.putExtra("face", jsonObjectPostUser.getString("face"));						
						intent.putExtra("signature", jsonObjectPostUser.getString("signature"));
						startActivity(intent);	
						 
				}
				 
		 
			}
		});
	 
		newPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddPostActivity.class);
				startActivity(intent);			
			}
		});
		
		// The top bar's right view opens the share dialog instead of a count.
		newCountText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WeixinShare();
			}
		});
		
		mTextViewXarap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Hot_UserActivity.class);
				startActivity(intent);
				
			}
		});
		
	} 
	
	/***************************************************************************************************/
	// 发送评论
	Map<String,String> userMap=new HashMap<String, String>(); 
	/**
	 * Author profile parsed by handlerUserinfo and read by the avatar click listener.
	 */
	JSONObject jsonObjectPostUser =new JSONObject();
	private void SendReplayContent(String content) 
	{
		// Blank or whitespace-only text is ignored; for example "  " trims to empty and nothing is
		// sent. Otherwise the row appears first in the list before the server answers, and it
		// stays there whatever the answer is.
		if(content!=null && !content.trim().equals(""))
		{
			Map<String,String> map=new HashMap<String, String>(); 
			map.put("arid", userMap.get("uid"));
			map.put("arname", userMap.get("uname"));
			map.put("arcontent", content);
			list.add(0,map);
			mReplyListAdapter.notifyDataSetChanged();
			Thread myCommsThreadSendReply = new Thread(new SendReplyThread(userMap.get("uid"),
					userMap.get("uname"),userMap.get("id"),content));
			myCommsThreadSendReply.start();
		 
		}
	}
	
	/**
	 * Puts a new picker fragment into the emojicons container each time it is called.
	 */
	private void setEmojiconFragment(boolean useSystemDefault) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
				.commit();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		
		EmojiconsFragment.backspace(mEditTextReplyContent);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		
		EmojiconsFragment.input(mEditTextReplyContent, emojicon);		
	}
	
	/****************************************************************************************************/
	class CommsThreadReply implements Runnable {
		String id;
		CommsThreadReply(String _id) 
		{
			id=_id;
		}
		/**
		 * Runs on a worker thread and talks to the UI only through handlerReply.
		 */
		public void run() 
		{
           try {
        	    
				JSONObject info=new JSONObject();
				info.put("id", id);
				// Requests the first page only: start 0, count 10.
				info.put("start", "0");
				info.put("count", "10");
				// The array is assigned before the message is sent, so the handler sees the
				// fetched replies when it runs.
				jsonArrayReply =mTool.Get_dataList("get_reply",info);					
				Message msg = new Message();
				msg.obj = "ok";
				handlerReply.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handlerReply.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handlerReply = new Handler() {
		public void handleMessage(Message msg) {
			// contains rather than equals; "null" does not contain "ok".
			boolean ok = msg.obj.toString().contains("ok");
			try {
				if (ok) 
				{
					if(jsonArrayReply!=null)
					{					
						// Each JSON entry becomes one row appended after the existing rows, so a
						// reply already sent from here stays at the top.
						for(int i=0;i<jsonArrayReply.size();i++)
						{
							Map<String,String> map=new HashMap<String, String>(); 
							map.put("id", jsonArrayReply.getJSONObject(i).getString("id"));
							map.put("arid",jsonArrayReply.getJSONObject(i).getString("arid"));
							map.put("arname", jsonArrayReply.getJSONObject(i).getString("arname"));
							map.put("arcontent", jsonArrayReply.getJSONObject(i).getString("arcontent").trim());						 
							list.add(map);	
						}
					}							
					mReplyListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}

		}
	};

	/****************************************************************************************************/
	
	/****************************************************************************************************/
	JSONObject retContent=new JSONObject();
	class CommsThreadContent implements Runnable {
		String id;
		CommsThreadContent(String _id)
		{
			id=_id;
		}
		public void run() 
		{
           try {
				JSONObject info=new JSONObject();
				info.put("id", id);
				// Tool.Get_Data returns the whole response; its result field is parsed later on
				// the UI thread.
				jsonObjectContent=mTool.Get_Data("get_content",info);					
				Message msg = new Message();
				msg.obj = "ok";
				handlerContent.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handlerContent.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	private Handler handlerContent = new Handler() {
		public void handleMessage(Message msg) {
			boolean ok = msg.obj.toString().contains("ok");
			try {
				if (ok) 
				{
					if(jsonObjectContent!=null)
					{
						// The response's result field holds a JSON string, which is parsed a
						// second time here.
						retContent = JSON.parseObject(jsonObjectContent.getString("result"));
						String pic="";
						// Only posts whose pid is "4" pass their pic to the HTML builder; all
						// others pass an empty string.
						if(retContent.getString("pid").equals("4"))
						{
							pic=retContent.getString("pic");
						}
								
						// The content is trimmed, passed through Tool.Reshape and wrapped by
						// Tool.getHtml, then loaded with a null base URL as utf-8 HTML.
						mWebView.loadDataWithBaseURL(null, Tool.getHtml(Tool.Reshape(retContent.getString("content").trim()),pic),
								"text/html", "utf-8", null);   
				        
					}
				}
			} catch (Exception e) {
			}

		}
	};

	/****************************************************************************************************/
	/****************************************************************************************************/
//	用户信息
	class CommsThreadUserInfo implements Runnable {
		String uid;
		CommsThreadUserInfo(String _uid)
		{
			uid=_uid;
		}
		public void run()   
		{
           try {
				JSONObject info=new JSONObject();
				info.put("uid", uid);
				jsonObjectUserInfo=mTool.Get_Data("get_userinfo",info);					
				Message msg = new Message();
				// The face path is appended to Tool.SeverAddressUser and the image is loaded here,
				// off the UI thread, so the handler only rounds it.
				String face =JSON.parseObject(jsonObjectUserInfo.getString("result")).getString("face");
				String imageString=Tool.SeverAddressUser+face;				
				// drawable is set before the message goes out. If parsing or loading throws,
				// "null" is posted and the name stays unset.
				drawable =mTool.imgGetter.getDrawable(imageString);	
				msg.obj = "ok";
				handlerUserinfo.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handlerUserinfo.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	private Handler handlerUserinfo = new Handler() {
		public void handleMessage(Message msg) {
			boolean ok = msg.obj.toString().contains("ok");
			try {
				if (ok) 
				{
					if(jsonObjectUserInfo!=null)
					{
						// Kept for the avatar click, which passes uid, uname, face and signature
						// on to PostListActivity.
						jsonObjectPostUser = JSON.parseObject(jsonObjectUserInfo.getString("result"));
						mTextViewUserName.setText(jsonObjectPostUser.getString("uname"));
						
						 if (drawable!=null) 
						 {
							BitmapDrawable bd = (BitmapDrawable) drawable;
		    				Bitmap bm =bd.getBitmap();		    			 
		    				// A 20.0F corner radius is passed to ImageTools.getRoundedCornerBitmap
		    				// for the author's avatar.
		    				mRoundImageView.setImageBitmap(ImageTools.getRoundedCornerBitmap(bm, 20.0F));
						 }
						
					}
				}
			} catch (Exception e) {
			}

		}
	};

	/****************************************************************************************************/				
//	发表评论
	class SendReplyThread implements Runnable {
		/**
		 * Values are captured at construction, so later changes to userMap don't affect a send
		 * already started.
		 */
		String uid;
		String uname;
		String postid;
		String content;
		SendReplyThread(String _uid,String _uname,String _postid,String _content)
		{
			uid=_uid;
			uname=_uname;
			postid=_postid;
			content=_content;
		}
		public void run()    
		{
           try {
				JSONObject info=new JSONObject();
				info.put("uid", uid);
				info.put("uname", uname);
				// postid is userMap's id, which setdata copied from the id extra.
				info.put("postid", postid);
				info.put("content",content);
				jsonObjectReolyReturn=mTool.Get_Data("addreply",info);					
				Message msg = new Message();
				msg.obj = "ok";
				handlerSendReply.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = "null";
				handlerSendReply.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	private Handler handlerSendReply = new Handler() {
		public void handleMessage(Message msg) {
			boolean ok = msg.obj.toString().contains("ok");
			try {
				if (ok) 
				{
				  // The input is cleared only when the server's result text contains "ok".
				  // Otherwise the text stays in the field while the row already added stays in the
				  // list.
				  if(jsonObjectReolyReturn!=null &&jsonObjectReolyReturn.getString("result").contains("ok") )
				  {
					  mEditTextReplyContent.setText("");
				  }
				}
			} catch (Exception e) {
			}

		}
	};
	
	
	/**
	 * Builds a full-width dialog anchored to the bottom with cancel, chat and timeline buttons;
	 * each share button dismisses the dialog before sending.
	 */
	private void WeixinShare()
	{
		final Dialog dialogSulax = new Dialog(this,R.style.dialog);
		dialogSulax.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSulax.setContentView(R.layout.dialogshare);
		dialogSulax.setTitle("");
		Window dialogWindow = dialogSulax.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);		 
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The width change takes effect only once the edited attributes are written back to the
		// window.
		dialogWindow.setAttributes(lp);
		UButton btnCall1 = (UButton) dialogSulax.findViewById(R.id.button1);	
	
		btnCall1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					dialogSulax.dismiss(); 
				} catch (Exception e) {
				}				
			 
			}
		});
		
		ImageButton mImageButtonFriend=(ImageButton) dialogSulax.findViewById(R.id.imageButton1);  
		mImageButtonFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialogSulax.dismiss();					
				  WXWebpageObject webpage = new WXWebpageObject();

				  // The shared link is built from the post id, and both title and description use
				  // the post content.
				  webpage.webpageUrl = "http://share.example/wap-article-"+id+".html";
				   
				  WXMediaMessage msg = new WXMediaMessage(webpage);
				  // Default title used while retContent has no content. Longer content is cut to
				  // 100 chars, so a 250-char body is shared as its first 100.
				  String title="site.example";
				  if(retContent!=null && retContent.getString("content")!=null)
				  {
					  title=retContent.getString("content");
					  if(title.length()>100)
					  {
						  title=title.substring(0, 100);
					  }
				  }					 
				  
				  msg.title = title;
				  msg.description = title;
				  // The thumbnail is fetched off the UI thread, and the request goes out once it is set.
				  new Thread(new Runnable() {
					  public void run() {
				  try {					 
						 // The icon is scaled to 150x150. If the download or scaling throws, the
						 // request below still goes out without a thumbnail.
						 Bitmap thumbBmp = Bitmap.createScaledBitmap(mTool.getBitmapByUrl("http://site.example/serv/img/iconn.png"), 150, 150, true);
					     msg.setThumbImage(thumbBmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    			
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Current time in milliseconds is used as the transaction string so separate
				// requests can be told apart.
				req.transaction = String.valueOf(System.currentTimeMillis()); 
				req.message = msg;
				// WXSceneSession sends to a chat; the timeline button differs only in the scene it
				// uses.
				req.scene =SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
					  }
				  }).start();
			}
		});
		
		ImageButton mImageButtonMoment=(ImageButton) dialogSulax.findViewById(R.id.imageButton2);		
		mImageButtonMoment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialogSulax.dismiss();		
			 
				  
				   
				  WXWebpageObject webpage = new WXWebpageObject();
				  webpage.webpageUrl = "http://share.example/wap-article-"+id+".html";
				  WXMediaMessage msg = new WXMediaMessage(webpage);
				  String title="site.example";
				  if(retContent!=null && retContent.getString("content")!=null)
				  {
					  title=retContent.getString("content");
					  if(title.length()>100)
					  {
						  title=title.substring(0, 100);
					  }
				  }					 
				  
				  msg.title = title;
				  msg.description = title;
				  // The thumbnail is fetched off the UI thread, and the request goes out once it is set.
				  new Thread(new Runnable() {
					  public void run() {
				  try {					 
					 Bitmap thumbBmp = Bitmap.createScaledBitmap(mTool.getBitmapByUrl("http://site.example/serv/img/iconn.png"), 150, 150, true);
				     msg.setThumbImage(thumbBmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    
			    
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis()); 
				req.message = msg;
				// WXSceneTimeline posts to the user's timeline; everything else matches the chat
				// button.
				req.scene =SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
					  }
				  }).start();
			}
		});	
				
		dialogSulax.show(); 
					
	}
		
	/**
	 * Assigned in init from what Tool.initImageLoader returns.
	 */
	private ImageLoader mImageLoader;
	
}
