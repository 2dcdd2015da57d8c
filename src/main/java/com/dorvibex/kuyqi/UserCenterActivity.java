/*
 * Shows the logged-in user's profile fields from the shared User object and lets each one be
 * changed, sending every change to the server. A tapped row starts ChaneUserInfoActivity with the
 * current value and a type code that also serves as the request code. onActivityResult then shows
 * the returned value and starts a CommsThread, whose reply reaches handlerSendReply, which closes
 * the progress dialog and shows a toast. The avatar row opens the image picker, then the system
 * crop screen; the cropped bitmap is saved, shown and uploaded by PostImageThread, whose reply
 * goes to PostHandler. picturePath, jsonObjectReturn and responsecode are written on worker
 * threads and read on the UI thread.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.tools.Tool.User;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.ImageTools;
import com.dorvibex.tools.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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

/**
 * 用户中心
 *
 */
public class UserCenterActivity extends Activity {
	Tool mTool;
	TextView mTextViewName;
	TextView mTextViewSignature;
	TextView mTextViewWeixin;
	TextView mTextViewQQ;
	ImageView logo;
	private final static int CHOOSE_PICTURE = 1;
	private final static int TAKE_PICTURE = 0;
	/**
	 * Request code for the image picker started from the avatar row; its result is passed on to
	 * the crop screen rather than shown directly.
	 */
	private final static int CROP = 2;
	/**
	 * Request code for the crop screen; its result is saved, shown and uploaded.
	 */
	private static final int CROP_PICTURE = 3;
	/**
	 * Divisor for both bitmap sides when shrinking, so a 1000x800 image becomes 200x160.
	 */
	private static final int SCALE = 5;
	/**
	 * Last HTTP status seen by submit_Data, written on the upload thread.
	 */
	private int responsecode = 0;
	/**
	 * Path of the image file sent by submit_Data; while it is empty, no file part is added to the
	 * upload.
	 */
	String picturePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_center);
		// init must run first because it creates mTool, which both handlers and the result code
		// use.
		init();
		setData();
		Commond();
	}

	private void Commond() {

	}

	private void init() {
		mTool = new Tool(this);
		mTextViewName = (TextView) findViewById(R.id.textViewUser);
		mTextViewSignature = (TextView) findViewById(R.id.textViewSignature);
		mTextViewWeixin = (TextView) findViewById(R.id.textViewWeixin);
		mTextViewQQ = (TextView) findViewById(R.id.textViewQQ);
		logo = (ImageView) findViewById(R.id.imageView1);
		mTextViewName.setText(User.getString("nick_name"));
		mTextViewSignature.setText(User.getString("signature"));
		mTextViewWeixin.setText(User.getString("weixin"));
		mTextViewQQ.setText(User.getString("qq"));
	}

	private void setData() {
		((FrameLayout) findViewById(R.id.FrameLayoutlogo))
				.setOnClickListener(listener);
		((FrameLayout) findViewById(R.id.FrameLayoutName))
				.setOnClickListener(listener);
		((FrameLayout) findViewById(R.id.FrameLayoutSignature))
				.setOnClickListener(listener);
		((FrameLayout) findViewById(R.id.FrameLayoutWeixin))
				.setOnClickListener(listener);
		((FrameLayout) findViewById(R.id.FrameLayoutQQ))
				.setOnClickListener(listener);
		((FrameLayout) findViewById(R.id.FrameLayoutPass))
				.setOnClickListener(listener);
	}

	/**
	 * Each profile row passes its current text as "val" and a type code that is reused as the
	 * request code, so cases 4, 6, 7, 8 and 9 in onActivityResult map back to the field. The
	 * password row sends an empty value.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.FrameLayoutlogo: {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The picker's answer arrives under CROP, not CHOOSE_PICTURE, so a chosen image
				// always goes through cropping.
				startActivityForResult(openAlbumIntent, CROP);
			}
				break;
			case R.id.FrameLayoutName: {
				Intent intent = new Intent(getApplicationContext(),
						ChaneUserInfoActivity.class);
				intent.putExtra("val", mTextViewName.getText().toString());
				intent.putExtra("type", 4);
				startActivityForResult(intent, 4);
			}

				break;
			case R.id.FrameLayoutSignature: {
				Intent intent = new Intent(getApplicationContext(),
						ChaneUserInfoActivity.class);
				intent.putExtra("val", mTextViewSignature.getText().toString());
				intent.putExtra("type", 8);
				startActivityForResult(intent, 8);
			}
				break;
			case R.id.FrameLayoutWeixin: {
				Intent intent = new Intent(getApplicationContext(),
						ChaneUserInfoActivity.class);
				intent.putExtra("val", mTextViewWeixin.getText().toString());
				intent.putExtra("type", 6);
				startActivityForResult(intent, 6);
			}
				break;
			case R.id.FrameLayoutQQ: {
				Intent intent = new Intent(getApplicationContext(),
						ChaneUserInfoActivity.class);
				intent.putExtra("val", mTextViewQQ.getText().toString());
				intent.putExtra("type", 7);
				startActivityForResult(intent, 7);
			}
				break;
			case R.id.FrameLayoutPass: {
				Intent intent = new Intent(getApplicationContext(),
						ChaneUserInfoActivity.class);
				intent.putExtra("val", "");
				intent.putExtra("type", 9);
				startActivityForResult(intent, 9);
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the server reply from CommsThread and is read by handlerSendReply after the message
	 * arrives. When no uid is set, no request is made and the reply from the previous call, or
	 * this empty object, is read instead.
	 */
	JSONObject jsonObjectReturn = new JSONObject();
	private Handler handlerSendReply = new Handler() {
		public void handleMessage(Message msg) {
			// Closes the dialog that onActivityResult opens before each CommsThread starts.
			mTool.showProgressDismiss();
			// "ok" only means CommsThread threw nothing. The server's own verdict is the "result"
			// field checked below; a reply without one shows the failure toast.
			boolean ok = msg.obj.toString().contains("ok");
			try {
				if (ok) {
					if (jsonObjectReturn != null) {
						if (String.valueOf(jsonObjectReturn.getString("result")).contains("ok")) {
							mTool.showToast(UserCenterActivity.this,
									"\ufe8b\ufbda\ufeaf\ufb94\ufeea\ufead\ufe97\ufbe9\ufee0\ufeaa\ufeef");
						} else {
							mTool.showToast(UserCenterActivity.this,
									"\ufee3\ufeea\ufecf\ufee0\ufbd8\ufb56 \ufe91\ufeee\ufedf\ufeaa\ufeef");
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, changes nothing on screen and sends
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / SCALE,
								photo.getHeight() / SCALE);
						// 释放原始图片占用的内存，防止out of memory异常发生
						photo.recycle();

						logo.setImageBitmap(smallBitmap);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Reads image.jpg from the external storage root, shrinks it by SCALE and saves a copy
			// under the current time in milliseconds. picturePath is set to that directory plus
			// that name, as passed to the save call.
			case TAKE_PICTURE:
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/image.jpg");
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
						bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
				// 释放原始图片占用的内存，防止out of memory异常发生
				bitmap.recycle();
				logo.setImageBitmap(newBitmap);
				String filepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String filename = String.valueOf(System.currentTimeMillis());
				picturePath = filepath + "/" + filename;
				ImageTools.savePhotoToSDCard(newBitmap, filepath, filename);
				break;
			// When the picker returns no Intent, the file name is read from the "temp" preferences
			// under "tempName", and both picturePath and the crop URI point to it in external
			// storage.
			case CROP:
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
					System.out.println("Data");
				} else {
					System.out.println("File");
					String fileName = getSharedPreferences("temp",
							Context.MODE_PRIVATE).getString(
							"tempName", "");

					picturePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ fileName;
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				if (uri != null) {
					// Crops to a 50x50 square; the result comes back under CROP_PICTURE.
					this.cropImage(uri, 50, 50, CROP_PICTURE);
				}
				break;
			// First tries to decode a file at the returned URI's path. If that yields nothing, it
			// falls back to the bitmap in the "data" extra, which cropImage asks for with
			// return-data.
			case CROP_PICTURE:
			   Bitmap photo = null;
		        Uri photoUri = data.getData();
		        if (photoUri != null) {
		            photo = BitmapFactory.decodeFile(photoUri.getPath());
		        }
		        if (photo == null) {
		            Bundle extra = data.getExtras();
		            if (extra != null) {
		                photo = (Bitmap)extra.get("data");
		                ByteArrayOutputStream stream = new ByteArrayOutputStream();
		                if (photo != null)
		                    photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		            }
		        }
           
		        if(!(photo == null)){
		        	logo.setImageBitmap(photo);
		        	
		        	// The path returned by savaBitmap becomes picturePath, the file that
		        	// submit_Data later resizes and uploads.
		        	picturePath = ImageTools.savaBitmap(photo);
		        	JSONObject map = new JSONObject();
					// The upload, and the progress dialog that its answer closes, only start when a
					// uid is set and is not "0".
					if(!User.getString("uid").equals("") &&
					!User.getString("uid").equals("0")){
						mTool.showProgressShow(this);
						// Only the uid goes into the JSON parameter; the image itself travels as
						// the multipart file part.
						map.put("uid",User.getString("uid"));
		        	new Thread (new PostImageThread(map)).start();
					}
		        }
				break;
			case 4:
				// The label shows the new value before the server answers, and a failure toast
				// does not restore the old one.
				mTextViewName.setText(data.getExtras().getString("val"));
				mTool.showProgressShow(this);
				new Thread(new CommsThread("nick_name", data.getExtras()
						.getString("val"))).start();
				break;
			case 6:
				mTextViewWeixin.setText(data.getExtras().getString("val"));
				mTool.showProgressShow(this);
				new Thread(new CommsThread("weixin", data.getExtras().getString(
						"val"))).start();
				break;
			case 7:
				mTextViewQQ.setText(data.getExtras().getString("val"));
				mTool.showProgressShow(this);
				new Thread(new CommsThread("qq", data.getExtras().getString(
						"val"))).start();
				break;
			case 8:
				mTextViewSignature.setText(data.getExtras().getString("val"));
				mTool.showProgressShow(this);
				new Thread(new CommsThread("signature", data.getExtras()
						.getString("val"))).start();
				break;
			// The password result is sent to the server but is not shown anywhere on screen.
			case 9:
				mTool.showProgressShow(this);
				new Thread(new CommsThread("password", data.getExtras()
						.getString("val"))).start();
				break;
			}
		}
	}

	/**
	 * Records the URI's file path when one can be found, then starts the system crop screen with a
	 * 1:1 aspect, the given output size and JPEG output. Because return-data is true, the cropped
	 * bitmap comes back in the result's extras.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		String path = ImageTools.getPicturePath(this, uri);
		// A URI without a file path leaves picturePath as it was; the cropped result sets it anyway.
		if (path != null)
			picturePath = path;

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Sends one changed field as the "ChangeUserInfo" call with uid, field and val. It then posts
	 * "ok" to handlerSendReply if nothing threw, or "null" if something did.
	 */
	class CommsThread implements Runnable {
		String field = "",
		val = "";
		CommsThread(String _field,String _val){
		field = _field;
		val = _val;
	}
		@Override
		public void run() {

			try {
				JSONObject info = new JSONObject();
				if(!User.getString("uid").equals("") &&
						!User.getString("uid").equals("0")){
					info.put("uid",User.getString("uid"));
					info.put("field",field);
				info.put("val",val);
				// Assigned from the worker thread before the message is sent, so the handler reads
				// the new reply.
				jsonObjectReturn = mTool.Get_Data("ChangeUserInfo",
			info);}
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
	/**
	 * Runs submit_Data off the UI thread and hands its response body, or an empty string, to
	 * PostHandler.
	 */
	class PostImageThread implements Runnable {
		
		JSONObject param = new JSONObject();
		public PostImageThread(JSONObject _param){
			param = _param;
		}
		public void run() {
			String resultformServer = submit_Data(param);
			
			System.out.println("在run()方法中打印服务器端返回的数据"+PostHandler);
			
			Message msg = PostHandler.obtainMessage();
			//将服务器返回的结果存放到Message中
			msg.obj = resultformServer;
			PostHandler.sendMessage(msg);
		}
		/**
		 * If picturePath is set, the image is decoded, resized with Resize_Bitmap at 150, saved
		 * back under the same directory and name, and picturePath is rewritten with a .jpg ending.
		 * For example, /sdcard/a.png becomes /sdcard/a.jpg, and a.b.png becomes a.jpg because the
		 * first dot is used. A name without a dot makes substring throw before the request is
		 * built.
		 */
		public String submit_Data(JSONObject _param) {
			String ret = "";
			if(!picturePath.equals("")){
				Bitmap mBitmap = BitmapFactory.decodeFile(picturePath);
				File mFile = new File(picturePath);
				ImageTools.savePhotoToSDCard(ImageTools.Resize_Bitmap(mBitmap, 150.0F), mFile.getAbsolutePath().replace(mFile.getName(), ""),
						mFile.getName());
		    picturePath = mFile.getAbsolutePath().replace(mFile.getName(), "")+
    				   mFile.getName().substring(0, mFile.getName().indexOf("."))+	".jpg";}
			// Three parts are built: the image file path, the service name "ChangeUserFace" and
			// the JSON parameter.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
           params.add(new BasicNameValuePair("image", picturePath));
           params.add(new BasicNameValuePair("service", "ChangeUserFace"));
           params.add(new BasicNameValuePair("param", _param.toJSONString()));
			System.out.println("------开始调用HTTP，上传数据啦-------");

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Tool.SeverAddres);

			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// The "image" entry becomes a file part when its path is not blank; every other
				// entry is sent as a UTF-8 text part.
				for (int index = 0; index < params.size(); index++) {
					if (params.get(index).getName()
							.equalsIgnoreCase("image")) {
						// If the key equals to "image", we use FileBody to
						// transfer the data
						if (!params.get(index).getValue().trim().equals("")) {
							System.out.println("post - if");
							entity.addPart(params.get(index).getName(),
									new FileBody(new File(params.get(index)
											.getValue())));
						}
					} else {
						// Normal string data
						System.out.println("post - else");
						System.out.println("输出数据的值"
								+ params.get(index).getName());
						entity.addPart(
								params.get(index).getName(),
								new StringBody(params.get(index).getValue(),
										Charset.forName("UTF-8")));
					}
				}

				System.out.println("post - done" + entity);

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				responsecode = response.getStatusLine().getStatusCode();

				// status 200 is successful.
				// Get the data in the entity
				if (responsecode == 200) {
					HttpEntity resEntity = response.getEntity();
					ret = EntityUtils.toString(resEntity);
				}
			} catch (Exception e) {
				System.out.println("上传出错啦！");
				e.printStackTrace();
			}
			// An empty string is returned after a non-200 status or an exception, and PostHandler
			// then shows the failure toast.
			return ret;
		}
	   }
	/**
	 * Closes the upload dialog and counts the upload as done when the response body contains "ok"
	 * anywhere.
	 */
	Handler PostHandler = new Handler() {
		public void handleMessage(Message msg) {
			mTool.showProgressDismiss();
			try {
				if (msg.obj != null) {
					boolean ok = msg.obj.toString().contains("ok");
					if (ok) {
						mTool.showToast(UserCenterActivity.this,
								"\ufe8b\ufbda\ufeaf\ufb94\ufeea\ufead\ufe97\ufbe9\ufee0\ufeaa\ufeef");
					} else {
						mTool.showToast(UserCenterActivity.this,
								"\ufee3\ufeea\ufecf\ufee0\ufbd8\ufb56 \ufe91\ufeee\ufedf\ufeaa\ufeef");
					}

				}
			} catch (Exception e) {
			}

		}
	};
}
