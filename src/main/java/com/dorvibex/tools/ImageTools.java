/*
 * Static helpers for images. They turn a content uri into a file path through MediaStore, draw a
 * bitmap through a rounded-rectangle mask, and scale a bitmap to a size or a width. They also
 * write JPEGs at quality 100 to a given folder or to the external storage root. Both save methods
 * share writeJpeg, which prints write errors and does not rethrow them, so callers get no failure
 * signal.
 */
package com.dorvibex.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: rounded corners, scaling, and saving as JPEG; and the file path of a picked image.
 */
public class ImageTools {

	/**
	 * The file path (MediaStore DATA) behind a picked image's uri, or null when the uri gives none:
	 * no cursor, no row or no DATA column.
	 */
	public static String getPicturePath(Context context, Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor == null)
			return null;
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		// The column index is checked before reading, since a provider may leave DATA out, and
		// getColumnIndex then gives -1.
		String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();
		return path;
	}

	/**
	 * A copy of the bitmap with its corners rounded to radius pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas starts fully transparent, so everything outside the rounded rectangle stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		// SRC_IN keeps the source bitmap only where the opaque rectangle was drawn, so the grey
		// colour itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The scale factors are separate, so a 200x100 bitmap zoomed to 100x100 gets 0.5 and 1.0
		// and is squashed.
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * The bitmap scaled to the given width, its proportions kept.
	 */
	public static Bitmap Resize_Bitmap(Bitmap bitmap, float width) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Float division keeps the proportions: a 600x400 bitmap at width 150 gets scale 0.25 and
		// comes out 150x100.
		float scale = width / w;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Writes the bitmap as a JPEG into dir, named as name up to its first dot plus ".jpg": for
	 * example "photo.png" gives "photo.jpg", "a.b.png" gives "a.jpg", and "123" gives "123.jpg".
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		int dot = name.indexOf(".");
		String fileName = (dot >= 0 ? name.substring(0, dot) : name) + ".jpg";
		// An existing file with that name is overwritten.
		writeJpeg(bitmap, new File(folder, fileName));
	}

	/**
	 * Writes the bitmap as a JPEG named by the current time under the external storage directory
	 * and gives its absolute path.
	 */
	public static String savaBitmap(Bitmap bitmap) {
		File folder = Environment.getExternalStorageDirectory();
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Millisecond names keep successive saves apart unless two happen in the same millisecond.
		File file = new File(folder, System.currentTimeMillis() + ".jpg");
		writeJpeg(bitmap, file);
		return file.getAbsolutePath();
	}

	private static void writeJpeg(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 asks for the least lossy JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even after a failed write, and an error on close is dropped.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
