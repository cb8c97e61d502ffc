/*
 * Handles photo requests that arrive as string maps. fetchPhoto decodes mask and alpha images from
 * prepared data into static fields, then starts CameraFetchActivity, which reads those fields
 * while laying out its screen. The activity's reply comes back through onActivityResult and is
 * forwarded as a native event keyed by query_id. savePhoto decodes a prepared image, inserts it
 * into the device photo gallery, and reports either the resulting path or an error.
 */
package com.privirix.sdk.photofetch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PhotoFetch extends QCAddition {
	/**
	 * Request code used to launch CameraFetchActivity; onActivityResult ignores replies with any
	 * other code.
	 */
	private static final int RequestCode_PhotoFetch = 9999;
	/**
	 * Shared with CameraFetchActivity, which scales these bitmaps in doInit, so they must be
	 * assigned before the activity starts; fetchPhoto sets both before posting the launch.
	 */
	public static Bitmap mask;
	public static Bitmap alpha;

	// #region Fetch Photo
	public void fetchPhoto(Map<String, String> args) {
		String query_id = "";
		if ( args.containsKey("query_id") ) {
			query_id = args.get("query_id");
		}

		String mask_res = "";
		if ( args.containsKey("mask") ) {
			mask_res = args.get("mask");
		}

		String alpha_res = "";
		if ( args.containsKey("alpha") ) {
			alpha_res = args.get("alpha");
		}


		byte[] maskBytes = AdditionManager.GetPrepareData( mask_res );
		byte[] alphaBytes = AdditionManager.GetPrepareData( alpha_res );

		mask = BitmapFactory.decodeByteArray( maskBytes, 0, maskBytes.length );
		alpha = BitmapFactory.decodeByteArray( alphaBytes, 0, alphaBytes.length );

		AdditionManager.RemovePrepareData( mask_res );
		AdditionManager.RemovePrepareData( alpha_res );

		final String queryIdForUi = query_id; //copy the queryId to send to ui thread.
		// The activity is launched on the UI thread from ToolUtil.currentActivity, so the reply is
		// delivered to that activity's result callback.
		ToolUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
					Intent intent = new Intent();
					intent.putExtra("query_id", queryIdForUi);
					intent.setClass(ToolUtil.currentActivity, CameraFetchActivity.class);
					ToolUtil.currentActivity.startActivityForResult(intent, RequestCode_PhotoFetch);
                }
		});
	}
	
	/**
	 * Writes rawBitmap as a PNG only when no file exists at saveFilePath; an existing file is left
	 * untouched. PNG is lossless, so quality has no effect on the output, and IO failures are
	 * printed rather than thrown.
	 */
	public static void compressAndSaveBitmapToSDCard(Bitmap rawBitmap,
											  String saveFilePath,
											  int quality) {
		File saveFile = new File(saveFilePath);
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();

				FileOutputStream fileOutputStream =
					new FileOutputStream(saveFile);

				if (fileOutputStream != null) {
					rawBitmap.compress(Bitmap.CompressFormat.PNG,
									   quality,
									   fileOutputStream);
				}

				fileOutputStream.flush();
				fileOutputStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	// #endregion

	// #region Save Photo
	public void savePhoto(Map<String, String> args) {
		String query_id = "";
		if ( args.containsKey("query_id") ) {
			query_id = args.get("query_id");
		}

		String photo_id = "";
		if ( args.containsKey("photo") ) {
			photo_id = args.get("photo");
		}

		byte[] photoBytes = AdditionManager.GetPrepareData( photo_id );

		Bitmap photo = BitmapFactory.decodeByteArray( photoBytes, 0, photoBytes.length );

		// A null path means the gallery insert returned no URL, and it is reported as
		// SYSTEM_ERROR.
		String path = saveBitMapToPhotoAlbum( photo );

		if ( path != null ) {
			AdditionManager.handleEvent( "native",
										 QCErrorCode.SUCCESS.ordinal(),
										 "query_id", query_id,
										 "path", path);
		}
		else
		{
			AdditionManager.handleEvent( "native",
										 QCErrorCode.SYSTEM_ERROR.ordinal(),
										 "query_id", query_id);
		}
	}

	/**
	 * Inserts bmp through MediaStore, converts the returned content URI to a file path, asks the
	 * media scanner to index that file and returns its file URI string; returns null when the
	 * insert yields no URL.
	 */
	public static String saveBitMapToPhotoAlbum( Bitmap bmp ) {
		String url = MediaStore.Images.Media.insertImage(ToolUtil.currentActivity.getContentResolver(), bmp, "", "");

		String result = null;

		if ( url != null ) {
			Uri uri = Uri.parse(url);
			String pathurl = ToolUtil.uri2File(uri);
			uri = Uri.fromFile(new File(pathurl));
			ToolUtil.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

			result = uri.toString();
		}

		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == RequestCode_PhotoFetch) {
			// query_id is read before the result check because FinishFetch attaches it to both
			// success and cancel replies.
			String query_id = data.getStringExtra("query_id");

			// A success carries the file URI as data; the off array is present only for camera
			// captures, and its three values are forwarded as off_x, off_y and off_scale.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				float[] off = data.getFloatArrayExtra("off");

				HashMap<String, String> dic = new HashMap<String, String>();
				dic.put("query_id", query_id);
				dic.put("pic_path", uri.toString());

				QCLogger.i("pic_path :"+uri.toString());
				if(off != null) {
					dic.put("off_x", String.valueOf(off[0]));
					dic.put("off_y", String.valueOf(off[1]));
					dic.put("off_scale", String.valueOf(off[2]));
				}
				AdditionManager.handleEvent("native", QCErrorCode.SUCCESS.ordinal(), dic);
			} else {
				AdditionManager.handleEvent("native", QCErrorCode.CanelOperation.ordinal(), "query_id", query_id);
			}
		}
	}
}
