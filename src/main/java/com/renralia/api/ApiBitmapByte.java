/*
 * Loads raw bytes and bitmaps from the app's assets, raw resources and private files, writes byte
 * arrays back to private files, and resolves resource IDs by name through reflection on the
 * generated R classes. Every access goes through the activity or context returned by
 * ApiActivityMgr. The byte readers size one buffer from available() and fill it with a single
 * read. On failure they close the stream, log each stack frame through ApiTraceLog.LogE and
 * rethrow, while the ID lookups log and return 0 instead. getBitmapFromFileName chains
 * loadFileData into a decode.
 */
package com.renralia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class ApiBitmapByte {

	/**
	 * Reads a whole file from the APK's assets folder by its path relative to that folder, for
	 * example "img/title.png". Only IOException is caught: the stream is closed, every stack frame
	 * is logged, and the same exception is rethrown, so callers see the original failure.
	 */
	public static byte[] getAssetDataForByte(String name) throws IOException{
		InputStream bis = null;
		byte[] bytes = null;
		try {
			bis = ApiActivityMgr.getActivity()
					.getAssets().open(name);
			// The buffer length comes from available() and a single read call fills it, so an
			// empty asset yields a zero-length array.
			bytes = new byte[bis.available()];
			bis.read(bytes);
			bis.close();
			return bytes;
		} catch (IOException e) {
			try {
				if (bis != null) bis.close();
			} catch (Exception e1) {
			}
			StackTraceElement[] elements = e.getStackTrace();
			int length = elements.length;
			for (int i=0; i<length; i++) {
				StackTraceElement element = elements[i];
				ApiTraceLog.LogE("StackTrace = " + element.toString());
			}
			throw e;
		}
	}

	/**
	 * Decodes a drawable resource with 8-bit-per-channel ARGB pixels; BitmapFactory returns null
	 * when the data cannot be decoded.
	 */
	public static Bitmap getBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeResource(ApiActivityMgr.getActivity().getResources(), resId, options);
	}

	/**
	 * Uses the same options as getBitmap on a slice of the array: offset 16 with length 100
	 * decodes bytes 16 through 115.
	 */
	public static Bitmap getBitmapFromByte(byte[] resource, int offset, int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeByteArray(resource, offset, length, options);
	}

	/**
	 * Reads a file from the app's private files directory and decodes it with default options,
	 * unlike the two decoders above. Any read failure is already logged inside loadFileData, is
	 * swallowed here, and null is returned.
	 */
	public static Bitmap getBitmapFromFileName(String filename) {
		byte[] inputbyte = null;
		try {

			inputbyte = loadFileData(filename);

		} catch (Exception e) {
		}

		if (inputbyte == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(inputbyte, 0, inputbyte.length);
	}

	/**
	 * Looks up a drawable's integer ID by resource name through reflection: name "icon" in package
	 * a.b reads the static field a.b.R$drawable.icon. Each of the five caught failures, such as a
	 * missing field, logs its stack and leaves the result at 0, which is never a valid resource ID
	 * and so marks a failed lookup.
	 */
	public static int getDrawableIdFromActivity(String sResName) {
		int res = 0;
		try {
			String packageName = ApiActivityMgr.getActivity().getPackageName();
			// An empty package name falls back to a top-level class named R.
			String className = TextUtils.isEmpty(packageName) ? "R" : packageName + ".R";
			// The nested class is addressed by its binary name with $. It is loaded with the
			// context's class loader, while the package name comes from the activity.
			Class clazz = ApiActivityMgr.getContext().getClassLoader().loadClass(className + "$drawable");
			Field field = clazz.getField(sResName);
			// Resource ID fields are static, so no instance is passed.
			res = field.getInt(null);
		} catch (ClassNotFoundException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (IllegalArgumentException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (SecurityException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (IllegalAccessException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (NoSuchFieldException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		}
		return res;
	}

	/**
	 * Same reflective lookup as getDrawableIdFromActivity, but against R$id; returns 0 after
	 * logging on failure.
	 */
	public static int getIdFromActivity(String sResName) {
		int res = 0;
		try {
			String packageName = ApiActivityMgr.getActivity().getPackageName();
			String className = TextUtils.isEmpty(packageName) ? "R" : packageName + ".R";
			Class clazz = ApiActivityMgr.getContext().getClassLoader().loadClass(className + "$id");
			Field field = clazz.getField(sResName);
			res = field.getInt(null);
		} catch (ClassNotFoundException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (IllegalArgumentException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (SecurityException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (IllegalAccessException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (NoSuchFieldException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		}
		return res;
	}

	/**
	 * Same lookup against R$raw, giving IDs that getResDataForByte can open.
	 */
	public static int getRawIdFromActivity(String sResName) {
		int res = 0;
		try {
			String packageName = ApiActivityMgr.getActivity().getPackageName();
			String className = TextUtils.isEmpty(packageName) ? "R" : packageName + ".R";
			Class clazz = ApiActivityMgr.getContext().getClassLoader().loadClass(className + "$raw");
			Field field = clazz.getField(sResName);
			res = field.getInt(null);
		} catch (ClassNotFoundException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (IllegalArgumentException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (SecurityException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (IllegalAccessException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		} catch (NoSuchFieldException e) {
			StackTraceElement[] tmpelements = e.getStackTrace();
			int length = tmpelements.length;
			for (int j = 0; j < length; j++) {
				StackTraceElement tmpelement = tmpelements[j];
				ApiTraceLog.LogE("StackTrace = " + tmpelement.toString());
			}
		}
		return res;
	}

	/**
	 * Reads a whole raw resource. Any Exception closes the stream, is logged and is rethrown.
	 */
	public static byte[] getResDataForByte(int id) throws Exception{
		InputStream bis = null;
		byte[] bytes = null;

		try {
			bis = ApiActivityMgr.getActivity().getResources()
					.openRawResource(id);
			// As in getAssetDataForByte, the buffer is sized from available() and filled by one
			// read.
			bytes = new byte[bis.available()];
			bis.read(bytes);
			bis.close();
			return bytes;
		} catch (Exception e) {
			try {
				if (null != bis) bis.close();
			} catch (Exception e1) {
			}
			StackTraceElement[] elements = e.getStackTrace();
			int length = elements.length;
			for (int i=0; i<length; i++) {
				StackTraceElement element = elements[i];
				ApiTraceLog.LogE("StackTrace = " + element.toString());
			}
			throw e;
		}
	}

	/**
	 * Reads a file from the app's private files directory by bare name; openFileInput rejects
	 * names that contain a path separator. A missing file raises FileNotFoundException, which is
	 * logged here and rethrown.
	 */
	public static byte[] loadFileData(String fileName) throws Exception {
		byte[] bytes;
		InputStream is = null;

		try {
			is = ApiActivityMgr.getActivity().openFileInput(fileName);
			bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
		} catch (Exception e) {
			try {
				if (null != is) is.close();
			} catch (Exception e1) {
			}
			StackTraceElement[] elements = e.getStackTrace();
			int length = elements.length;
			for (int i=0; i<length; i++) {
				StackTraceElement element = elements[i];
				ApiTraceLog.LogE("StackTrace = " + element.toString());
		}
			throw e;
		}
		return bytes;
	}

	/**
	 * Writes the whole array to a private file, creating it or replacing earlier contents, since
	 * MODE_PRIVATE does not append. A null array fails at inbyte.length inside the try, so the
	 * opened stream is closed, the stack is logged and the NullPointerException is rethrown.
	 */
	public static void saveFileData(String filename, byte[] inbyte) throws Exception {
		OutputStream os = null;
		try {
			os = ApiActivityMgr.getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
			os.write(inbyte, 0, inbyte.length);
			os.close();
		} catch (Exception e) {
			try {
				if (null != os) os.close();
			} catch (Exception e1) {
			}
			StackTraceElement[] elements = e.getStackTrace();
			int length = elements.length;
			for (int i=0; i<length; i++) {
				StackTraceElement element = elements[i];
				ApiTraceLog.LogE("StackTrace = " + element.toString());
		}
			throw e;
		}
		// This garbage-collection hint runs only after a successful write, because the catch
		// always rethrows.
		System.gc();
	}
}
