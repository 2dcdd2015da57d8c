/*
 * Lets a user write a post, pick one of three types from a spinner and optionally attach a gallery
 * image, then uploads it as a multipart POST to Tool.SeverAddres. onCreate calls init to find
 * views, setdata to fill the spinner and Commond to attach click handlers; the last two rely on
 * the views init found. Sending requires a logged-in user, and blocks empty or previously sent
 * text through the static cacheList. The upload then runs on a PostImageThread, which reports a
 * result code to PostHandler on the UI thread. The filename field carries the picked image path
 * from onActivityResult into the upload thread.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.adapter.SpinnerAdapter;
import com.dorvibex.tools.ImageTools;
import com.dorvibex.tools.Tool;
import com.dorvibex.view.UEditText;
import com.dorvibex.view.UTextView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AddPostActivity extends Activity 
{
	SpinnerAdapter mSpinnerAdapter;
	UEditText mEditTextContent;
	UTextView mTextViewSend;
	Spinner mSpinner;
	Tool mTool;
	ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_post);
		 init();
		 setdata();
		 Commond();
	}
   private void Commond()
   {
	   mTextViewSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Without user info, the login screen opens and the typed text stays in place.
				if(!mTool.getUserInfo())
				{
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
	        		startActivity(intent);
				}else
				{
					// Empty text does nothing and shows no message. Whitespace-only text still
					// counts as content.
					if(!mEditTextContent.getText().toString().equals(""))
					{
					   // refuse to send the same content twice
					   if(!cacheList.contains(mEditTextContent.getText().toString()))
					   {
		        			String SpinerType=getCurrentType(mSpinner.getSelectedItemPosition());
		        			JSONObject map= new  JSONObject();
		        			// The map is built from Tool.User, which must already hold the
		        			// logged-in user's fields.
		        			map.put("uid",Tool.User.getString("uid"));
		        			map.put("uname",Tool.User.getString("uname"));
		        			map.put("hpirm",Tool.User.getString("hprim"));
		        			map.put("video","");
		        			map.put("type",SpinerType);
		        			map.put("content",mEditTextContent.getText().toString());
		        			// cacheList is static, so a sent text stays blocked for the life of the
		        			// process, across activity instances. It is added before the upload
		        			// result is known, and a failed upload takes it out again.
		        			cacheList.add(mEditTextContent.getText().toString());
		        			Thread PostThread=new Thread(new PostImageThread(map));
		    				PostThread.start();
					   }else
					   {
						   // Shown when the same text was already sent, or is still being sent, in
						   // this process.
						   mTool.showToast(AddPostActivity.this, "\ufedb\ufeea\ufb7c\ufbdc\ufead\ufbdb\ufbd3 \u060c\ufe8b\ufeee\ufea7\ufeb8\ufe8e\ufeb5 \ufee3\ufeea\ufeaf\ufee3\ufbd8\ufee7\ufee8\ufef0 \ufb58\ufeea\ufed7\ufeea\ufe95 \ufe91\ufbe9\ufeae \ufed7\ufbe7\ufe98\ufbe9\ufee2 \ufef3\ufeee\ufedf\ufee0\ufbe9\ufed0\ufbe9\ufee0\ufef0 \ufe91\ufbd8\ufedf\ufbe9\ufeaa\ufbd7");
					   }
					}
				}
			}
		});
	   imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Intent.ACTION_PICK,
		           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The image picker's answer arrives in onActivityResult under RESULT_LOAD_IMAGE.
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
   }
   private static int RESULT_LOAD_IMAGE = 1;
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
       super.onActivityResult(requestCode, resultCode, data);
       // Cancelled picks or a missing result intent are ignored, and filename keeps its previous
       // value.
       if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) 
       {
           Uri selectedImage = data.getData();
           String picturePath = ImageTools.getPicturePath(this, selectedImage);
           // A uri without a file path leaves filename unchanged too.
           if (picturePath == null)
               return;
           filename=picturePath;
           // The full-size decoded file is shown as a preview in the same view that opens the
           // picker.
           imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
	   }
   }
	 /**
	  * Three spinner entries, each holding one title. Their positions are mapped to post types by
	  * getCurrentType.
	  */
	 List<JSONObject> list = new ArrayList<JSONObject>();
	   private void setdata()
	   {
		  JSONObject jsonObject1=new JSONObject();
		  jsonObject1.put("title","\ufef3\ufbd8\ufee3\ufbd8\ufead");
		  JSONObject jsonObject2=new JSONObject();
		  jsonObject2.put("title","\ufe8b\ufbe7\ufedc\ufeae\ufe8d\ufee5");
		  JSONObject jsonObject3=new JSONObject();
		  jsonObject3.put("title","\ufbaa\ufbe7\ufedc\ufee4\ufeea\ufe95");
		  list.add(jsonObject1);list.add(jsonObject2);list.add(jsonObject3);
		  mSpinnerAdapter.setList(list);
		  mSpinner.setAdapter(mSpinnerAdapter);
	   }
   private void init()
   {
	   mSpinner=(Spinner)findViewById(R.id.spinner1);
	   mTextViewSend=(UTextView) findViewById(R.id.Send);
	   mSpinnerAdapter=new  SpinnerAdapter(this);	
	   imageView = (ImageView) findViewById(R.id.imageView1);
	   mEditTextContent=(UEditText) findViewById(R.id.editText1);
	   mTool=new Tool(this);
   }
   /**
    * This list is public and static, so it is shared by every instance of this activity.
    */
   public static  List<String> cacheList=new  ArrayList<String>();
   // maps the spinner position to the server's post type
   private String  getCurrentType(int position)
   {
	   // Position 0 maps to "2", 1 to "4" and 2 to "3". Any other position falls back to "2".
	   String ret="2";
	   switch (position) 
	   {
      		case 0:
      			ret="2";
      			break;
      		case 1:
      			ret="4";
      			break;
      		case 2:
      			ret="3";
      			break;
       		default:
       			break;
       		}
	   return ret;
   }
   /**
    * Runs the upload off the UI thread and forwards the numeric result to PostHandler as msg.what.
    */
   class PostImageThread implements  Runnable
	{
		JSONObject param=new JSONObject();
		public PostImageThread(JSONObject _param)
		{
			param=_param;
		}
		@Override
		public void run()
		{
		    int resultformServer=this.submit_Data(param);
		    System.out.println("在run()方法中打印服务器端返回的数据"+PostHandler);
		    Message msg = PostHandler.obtainMessage();
			msg.what = resultformServer;
			PostHandler.sendMessage(msg);
		}
		public int submit_Data(JSONObject _param)
		{
			
			// type "4" posts are shrunk and saved as a .jpg next to the original before upload
			if(_param.get("type").equals("4")&&(!(filename.equals(""))))
			{
				Bitmap mBitmap=BitmapFactory.decodeFile(filename);
				File mFile=new File(filename);
				 ImageTools.savePhotoToSDCard(ImageTools.Resize_Bitmap(mBitmap,150.0f), mFile.getAbsolutePath().replace(mFile.getName(), ""),mFile.getName());
				 filename=mFile.getAbsolutePath().replace(mFile.getName(), "")+mFile.getName().substring(0, mFile.getName().indexOf("."))+".jpg";
			}
			
			
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 // The image entry holds a file path rather than content. The loop below turns it into
			 // a file part.
			 params.add(new BasicNameValuePair("image",filename));
			 params.add(new BasicNameValuePair("service","AddPost"));
			 params.add(new BasicNameValuePair("param",_param.toJSONString()));
			 System.out.println("------开始调用HTTP，上传数据啦-------");
			 HttpClient httpClient = new DefaultHttpClient();  
			 HttpContext localContext = new BasicHttpContext();  
			 HttpPost httpPost = new HttpPost(Tool.SeverAddres); 
			 MultipartEntity entity =new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			 try
			 {
				 for(int index=0;index < params.size();index++) 
				 {   
					 // The image entry is skipped when the path is blank, so a post without a
					 // picture sends only the service and param parts.
					 if(!((params.get(index).getName().equalsIgnoreCase("image"))&& (params.get(index).getValue().trim().equals("")) ))
					 {
						 if(params.get(index).getName().equalsIgnoreCase("image"))
						 {  
							// If the key equals to "image", we use FileBody to upload the file  
							 System.out.println("post - if");
							 entity.addPart(params.get(index).getName(), new FileBody(new File (params.get(index).getValue())));  
						 }else 
						 {
						     System.out.println("post - else");
						     System.out.println("输出数据的值"+params.get(index).getName());
						     // Every non-image value is sent as a UTF-8 text part, including the
						     // JSON of the post fields.
						     entity.addPart(params.get(index).getName(), new StringBody(params.get(index).getValue(),Charset.forName("UTF-8")));  
						 }  
					 }  
				 }
				 System.out.println("post - done"+entity);
				 httpPost.setEntity(entity);
				 // This call blocks the worker thread until the server answers or the request
				 // throws.
				 HttpResponse response = httpClient.execute(httpPost, localContext); 
				 // The result is 200 when status is 200 and the body contains "success", 1 when
				 // status is 200 without it, or the raw status otherwise. On an exception, the
				 // value left in the field by an earlier call (initially 0) is returned.
				 responsecode=response.getStatusLine().getStatusCode();
				 if(responsecode==200)
				 {
			         HttpEntity resEntity = response.getEntity();  
			         String resContent=EntityUtils.toString(resEntity);
			         // The body is checked only for the substring "success" anywhere in it.
			         if(!resContent.contains("success"))
			         {
			        	 responsecode=1;
			         }
				 }
		    } catch (Exception e)
		    {
		    	System.out.println("上传出错啦！");
		        e.printStackTrace();
		    }
			return responsecode;
		}
	}
   private  int responsecode=0;
   /**
    * An empty string means no image was picked. onActivityResult sets this path, and submit_Data
    * may redirect it to the .jpg copy.
    */
   private  String  filename="";
   /**
    * Created during activity construction, so messages are handled on the UI thread. Only what ==
    * 200 closes the activity; every other value shows the second toast and lets the same text be
    * sent again.
    */
   Handler PostHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// The progress indicator is dismissed whatever the result code is.
			mTool.showProgressDismiss();
			switch(msg.what)
			{ 
		     	case 200:
		     		mTool.showToast(AddPostActivity.this, "\ufef3\ufeee\ufedf\ufefc\ufee7\ufeaa\ufeef \u060c \ufe91\ufe8e\ufeb7\ufed8\ufbd8\ufead\ufecf\ufbd8\ufb7c\ufbe9\ufefc\ufee7\ufbe9\ufbd4 \ufe97\ufeea\ufeb3\ufe98\ufbe9\ufed8\ufbe9\ufee8\ufef0 \ufedb\ufbdc\ufe97\ufbdc\ufbd3.");
		     		AddPostActivity.this.finish();
			    	break;
			default:
				// This removes the text currently in the field, which is the sent text unless it
				// was edited while the upload ran.
				cacheList.remove(mEditTextContent.getText().toString());
				mTool.showToast(AddPostActivity.this, "\ufedb\ufeea\ufb7c\ufbdc\ufead\ufbdb\ufbd3 \u060c\ufef3\ufeee\ufefb\ufee7\ufee4\ufbe9\ufeaa\ufeef!");
				break;
			}
		}
	};
}
