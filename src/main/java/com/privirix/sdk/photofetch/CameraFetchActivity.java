/*
 * Shows a full-screen capture screen with a live camera preview under a blended mask overlay, and
 * returns a photo file from either the camera or the gallery picker. onCreate resolves resource
 * ids, then doInit lays out the views and opens the first camera. The mask and alpha bitmaps come
 * from PhotoFetch's static fields, so those must be set before the activity starts. Results go
 * back through FinishFetch, which echoes the query_id from the launching intent, attaches the file
 * URI and an optional offset array, pauses the camera and finishes.
 */
package com.privirix.sdk.photofetch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.commonsware.cwac.camera.PictureTransaction;
import com.privirix.sdk.QCImmersiveActivity;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ResMgr;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.File;
import java.util.UUID;

public class CameraFetchActivity extends QCImmersiveActivity {

	
	protected int ResID_bg;
	protected int ResID_BottomBg;
	protected int ResID_CameraPic;
	protected int ResID_CameraShutter;
	protected int ResID_CameraSwitch;
	protected int ResID_DemoBG;
	protected int ResID_No;
	protected int ResID_PhotoBG;
	protected int ResID_TopBG;
	protected int ResID_Yes;

	/**
	 * Looks up each drawable id by name through ResMgr after giving it this package name; it must
	 * run before doInit, which uses these ids for backgrounds and button images.
	 */
	protected void buildResID()
	{
		ResMgr.setPackageName(getPackageName());
		ResID_bg = ResMgr.getResID("drawable", "bg");
		ResID_BottomBg = ResMgr.getResID("drawable", "bottom_bg");
		ResID_CameraPic = ResMgr.getResID("drawable", "camera_pic");
		ResID_CameraShutter = ResMgr.getResID("drawable", "camera_shutter");
		ResID_CameraSwitch = ResMgr.getResID("drawable", "camera_switch");
		ResID_DemoBG = ResMgr.getResID("drawable", "demo_bg");
		ResID_No = ResMgr.getResID("drawable", "no");
		ResID_PhotoBG = ResMgr.getResID("drawable", "photo_bg");
		ResID_TopBG = ResMgr.getResID("drawable", "top_bg");
		ResID_Yes = ResMgr.getResID("drawable", "yes");
	}
	
	
	/**
	 * Request code for the gallery pick; onActivityResult reacts only to this code.
	 */
	public final static int REQUEST_CODE_PICK_IMAGE = 10000;

	private QCCameraView cameraView = null;
	/**
	 * Evaluated once when the activity is constructed; the camera switch button is added only when
	 * more than one camera is present.
	 */
	private boolean hasTwoCameras = Camera.getNumberOfCameras() > 1;
	/**
	 * Token from the launching intent, copied into every result intent built by FinishFetch so the
	 * caller can match the reply.
	 */
	private String query_id;

	private RelativeLayout layout;
	private RelativeLayout cameralayout;

	/**
	 * Side lengths of the square preview and mask area, set in doInit and reused by
	 * openOrChangeCamera to size each new camera view.
	 */
	Point maskSize;

	/**
	 * Reference height of the layout; together with the reference width of 640 used in doInit it
	 * sets the scale applied to every hard-coded size.
	 */
	public static final int RootHeight = 960;

	private ImageView bgView;
	private ImageView photoBgView;
	private ImageView maskView;
	private ImageView compareView;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resource ids must be resolved before doInit reads them.
		buildResID();
		
		query_id = getIntent().getStringExtra("query_id");

		layout = new RelativeLayout(this);
		setContentView(layout);
		doInit();
		setFullScreenAndKeepOn();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    /**
     * Can be called from any thread, since the toast is posted to the UI thread.
     */
    void ShowToast(final String msg)
    {
        this.runOnUiThread(new Runnable(){
             public void run(){
                Toast.makeText(CameraFetchActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

	/**
	 * Builds the views back to front, because later children of a RelativeLayout draw over earlier
	 * ones: background, camera container, blended mask, hidden sample image, frame, top bar and
	 * bottom bar. The camera is opened last, once cameralayout exists to hold it.
	 */
	void doInit() {
		
		
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Point screenSize = new Point(frame.width(), frame.height());
		
		// Fits the 640 by RootHeight reference into the visible frame without stretching: for a
		// 1080 by 1920 frame the scale is min(1.6875, 2.0) = 1.6875, so the 570 mask side becomes
		// 961 pixels.
		float mainScale = Math.min(screenSize.x/640.0f, (float)screenSize.y/RootHeight);
	
		maskSize = new Point((int) (570*mainScale), (int) (570*mainScale));
		
		Bitmap bg = BitmapFactory.decodeResource(getResources(), ResID_bg);
	
		// The background is stretched to the exact frame size, which MakeAlphaBitmap relies on
		// when it centers the mask over it.
		bg = Bitmap.createScaledBitmap(bg, screenSize.x, screenSize.y, true);
		bgView = new ImageView(this);
		bgView.setImageBitmap(bg);
		bgView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams bgLayout = new LayoutParams(screenSize.x, screenSize.y);
		bgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(bgView, bgLayout);
		
		cameralayout = new RelativeLayout(this);
		LayoutParams cameraLayoutParams = new LayoutParams(maskSize.x, maskSize.y);
		cameraLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(cameralayout, cameraLayoutParams);


		Bitmap srcMask = Bitmap.createScaledBitmap(PhotoFetch.mask, maskSize.x, maskSize.y, true);
		Bitmap srcAlpha = Bitmap.createScaledBitmap(PhotoFetch.alpha, maskSize.x, maskSize.y, true);

		// The mask is tinted with the background pixels behind it, and the alpha bitmap decides
		// where the camera preview underneath shows through.
		Bitmap mask = MakeAlphaBitmap(srcMask, srcAlpha, bg, 0x5fffffff);

		maskView = new ImageView(this);
		maskView.setImageBitmap(Bitmap.createScaledBitmap(mask, maskSize.x, maskSize.y, true));
		maskView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams maskLayout = new LayoutParams(maskSize.x, maskSize.y);
		maskLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(maskView, maskLayout);

		// Holds the scaled mask without blending and stays hidden until the sample button is
		// pressed.
		compareView = new ImageView(this);
		compareView.setImageBitmap(srcMask);
		LayoutParams compareParams = new LayoutParams(maskSize.x, maskSize.y);
		compareParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(compareView, compareParams);
		compareView.setVisibility(View.GONE);

		photoBgView = new ImageView(this);
		photoBgView.setBackgroundResource(ResID_PhotoBG);
		// Six pixels larger than the mask, so its background extends three pixels past each side.
		LayoutParams photoBgLayout = new LayoutParams(maskSize.x+6, maskSize.y+6);
		photoBgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(photoBgView, photoBgLayout);

		RelativeLayout top = new RelativeLayout(this);
		top.setBackgroundResource(ResID_TopBG);
		LayoutParams topBgLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (130*mainScale));
		topBgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(top, topBgLayout);
		
		if(hasTwoCameras) {
			ImageView switchBtn = new ImageView(this);
			switchBtn.setImageResource(ResID_CameraSwitch);
			switchBtn.setClickable(true);
			switchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Switch failures are caught so a click that fails to open a camera does not
					// propagate an exception.
					try {
						openOrChangeCamera();
					}catch (Exception e){}
				}
			});
			LayoutParams switchBtnParams = new LayoutParams((int) (66*mainScale), (int) (50*mainScale));
			switchBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
			switchBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Side margins are raw pixels and are not multiplied by mainScale.
			switchBtnParams.rightMargin = 50;
			top.addView(switchBtn, switchBtnParams);
		}

		ImageView photoAlbumBtn = new ImageView(this);
		photoAlbumBtn.setImageResource(ResID_CameraPic);
		photoAlbumBtn.setClickable(true);
		// Opens the system image picker; the chosen image comes back through onActivityResult.
		photoAlbumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
				}
			});
			LayoutParams photoAlbumBtnParams = new LayoutParams((int) (66*mainScale), (int) (50*mainScale));
			photoAlbumBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
			photoAlbumBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			photoAlbumBtnParams.leftMargin = 50;
			top.addView(photoAlbumBtn, photoAlbumBtnParams);

		RelativeLayout bottom = new RelativeLayout(this);
		bottom.setBackgroundResource(ResID_BottomBg);
		LayoutParams bottomBgLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160*mainScale));
		bottomBgLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bottom, bottomBgLayout);

		ImageView compareBtn = new ImageView(this);
		compareBtn.setBackgroundResource(ResID_DemoBG);
		compareBtn.setImageBitmap(PhotoFetch.mask);
		compareBtn.setScaleType(ImageView.ScaleType.FIT_XY);

		compareBtn.setClickable(true);
		// Show the sample image only while the button is held down
		compareBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture with this view, so the matching
				// ACTION_UP arrives here and hides the sample again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (compareView.getVisibility() != View.VISIBLE) {
						compareView.setVisibility(View.VISIBLE);
					}
					return true;
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (compareView.getVisibility() == View.VISIBLE) {
						compareView.setVisibility(View.GONE);
					}
					return true;
				}
				return false;
			}
		});
		LayoutParams compareBtnParams = new LayoutParams((int) (99*mainScale), (int) (99*mainScale));
		compareBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		compareBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		compareBtnParams.rightMargin = 50;
		compareBtnParams.bottomMargin = (int) (15*mainScale);
		bottom.addView(compareBtn, compareBtnParams);

		ImageView commitBtn = new ImageView(this);
		commitBtn.setImageResource(ResID_CameraShutter);
		commitBtn.setScaleType(ImageView.ScaleType.FIT_XY);

		commitBtn.setClickable(true);
		// The shutter only starts a capture; the saved result is delivered through
		// savePictureHandler, which openOrChangeCamera passes to each camera view.
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shutterCamera(v);
			}
		});
		LayoutParams commitBtnParams = new LayoutParams((int) (134*mainScale), (int) (134*mainScale));
		commitBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		commitBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		commitBtnParams.bottomMargin = (int) (10*mainScale);
		bottom.addView(commitBtn, commitBtnParams);

		ImageView cancelBtn = new ImageView(this);
		cancelBtn.setImageResource(ResID_No);
		cancelBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		cancelBtn.setClickable(true);
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cancels on release rather than press; consuming every event keeps the whole
				// gesture on this button.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					FinishFetch(Activity.RESULT_CANCELED, null, null);
				}
				return true;
			}
		});
		LayoutParams cancelBtnParams = new LayoutParams((int) (63*mainScale), (int) (42*mainScale));
		cancelBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelBtnParams.leftMargin = 50;
		cancelBtnParams.bottomMargin = (int) (40*mainScale);
		bottom.addView(cancelBtn, cancelBtnParams);

		openOrChangeCamera();
	}

	/**
	 * Opens the front camera on the first call, and on each later call replaces the current view
	 * with one using the opposite camera. The old view is paused and removed before the new one is
	 * created, so only one camera view is in the layout at a time.
	 */
	public void openOrChangeCamera() {
		boolean useFrontFacingCamera = true;
		if(cameraView != null) {
			useFrontFacingCamera = cameraView.isUseFrontFacingCamera() ? false : true;
			cameraView.onPause();
			cameralayout.removeView(cameraView);
			cameraView = null;
		}
		cameraView = new QCCameraView(this, useFrontFacingCamera, savePictureHandler);
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(maskSize.x, maskSize.y);
		cameraParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cameralayout.addView(cameraView, cameraParams);
		
		// Restart the camera and its preview, ignoring failures
		try{
			cameraView.onPause();
			cameraView.onResume();
			cameraView.restartPreview();
		}catch (Exception e){
		}
	}

	/**
	 * Reports false when no camera view exists yet.
	 */
	public boolean isRecording() {
		return cameraView == null ? false : cameraView.isRecording();
	}

	/**
	 * Copies src into a screenW by screenH bitmap at offset (offX, offY) and fills every other
	 * pixel with backColor. For example, a 100 by 100 src at (10, 20) fills x 10 to 109 and y 20
	 * to 119. Pixels are read one at a time with getPixel, and the result keeps src's config.
	 */
	static Bitmap MakeFullScreenBitmap(
		int screenW, int screenH, int backColor,
		Bitmap src, int offX, int offY
	) {
		int imgW = src.getWidth();
		int imgH = src.getHeight();

		int[] colors = new int[ screenW * screenH ];

		for ( int y = 0; y < screenH; ++y ) {
			for (int x = 0; x < screenW; ++x) {
				if(x >= offX && x < offX+imgW && y >= offY && y < offY+imgH){
					colors[ y * screenW + x ] = src.getPixel(x - offX, y - offY);
				} else {
					colors[ y * screenW + x ] = backColor;
				}
			}
		}

		return Bitmap.createBitmap(colors, screenW, screenH, src.getConfig());
	}

	/**
	 * Blends add over src using add's alpha and always returns an opaque color. With src red 200,
	 * add red 100 and add alpha 51, red becomes (200*204 + 100*51) / 255 = 180; the Math.min cap
	 * keeps each channel at most 255.
	 */
	static int AlphaBlend( int src, int add )
	{
		int addAlpha = Color.alpha(add);

		return Color.argb
		(
			255,

			Math.min( 255, ( ( Color.red(src) * (255 - addAlpha) + Color.red(add) * addAlpha ) / 255) ),

			Math.min( 255, ( ( Color.green(src) * (255 - addAlpha) + Color.green(add) * addAlpha ) / 255) ),

			Math.min( 255, ( ( Color.blue(src) * (255 - addAlpha) + Color.blue(add) * addAlpha ) / 255) )
		);
	}

	/**
	 * Centers src over bak, tints those background pixels with addColor, blends src over the tint,
	 * then takes the alpha channel from alpha. bak must be at least as large as src so the
	 * centered offsets stay in range; for a 1080 wide background and a 961 wide mask, offx is 59.
	 * Pixels outside the overlap of src and alpha keep src's original color and alpha.
	 */
	static Bitmap MakeAlphaBitmap( Bitmap src, Bitmap alpha, Bitmap bak, int addColor )
	{
		int[] colors = new int[ src.getWidth() * src.getHeight() ];

		src.getPixels( colors, 0, src.getWidth(), 0,0, src.getWidth(), src.getHeight() );

		int offx = (bak.getWidth() - src.getWidth()) / 2;
		int offy = (bak.getHeight() - src.getHeight()) / 2;

		for ( int h = 0; h < alpha.getHeight() && h < src.getHeight(); ++h ) {
			for ( int w = 0; w < alpha.getWidth() && w < src.getWidth(); ++w ) {

				int srcC  =  src.getPixel( w, h );
				int alphaC = alpha.getPixel( w, h );
				int bakC  =  bak.getPixel( w + offx, h + offy );

				bakC = AlphaBlend( bakC, addColor );

				int blendSrc = AlphaBlend( bakC, srcC );

				// The low 24 bits are the blended color, and the top 8 bits come from the alpha
				// bitmap's pixel.
				colors[ src.getWidth() * h + w ] = (0xffffff & blendSrc) | (0xff000000 & alphaC);
			}
		}

		return Bitmap.createBitmap(colors, src.getWidth(), src.getHeight(), src.getConfig());
	}

	/**
	 * Returns a copy of src in which every pixel inside rect, clipped to the bitmap's size, has
	 * its alpha cleared to zero while its color bits stay; pixels outside rect are unchanged.
	 */
	static Bitmap MakeAlphaBitmap( Bitmap src, Rect rect )
	{
		int[] colors = new int[ src.getWidth() * src.getHeight() ];

		src.getPixels( colors, 0, src.getWidth(), 0,0, src.getWidth(), src.getHeight() );

		for ( int h = rect.top; h < rect.bottom && h < src.getHeight(); ++h ) {
			for ( int w = rect.left; w < rect.right && w < src.getWidth(); ++w ) {

				colors[ src.getWidth() * h + w ] = 0x00ffffff & (colors[ src.getWidth() * h + w ]);
			}
		}

		return Bitmap.createBitmap(colors, src.getWidth(), src.getHeight(), src.getConfig());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ( cameraView != null ) {
			cameraView.onPause();
		}
	}

	/**
	 * Pauses before resuming, the same order openOrChangeCamera uses, so the camera view always
	 * restarts from a paused state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ( cameraView != null ) {
			cameraView.onPause();
			cameraView.onResume();
		}
	}

	public void shutterCamera(View v) {
		if ( cameraView != null ) {
			cameraView.takeSimplePicture();
		}
	}

	/**
	 * Launches the same picker as the album button, in a form that takes a view argument.
	 */
	public void fromPhotoAlbum(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	// #region Save Picture
	QCCameraView.SavePictureHandler savePictureHandler =
		new QCCameraView.SavePictureHandler() {
			// Receives the captured bitmap, writes it as a PNG under a random name in the external
			// cache directory, and finishes with RESULT_OK.
			@Override
			public void saveImage(PictureTransaction xact, Bitmap image) {
				String saveFilePath = getExternalCacheDir().getPath() +
									  File.separator +
									  UUID.randomUUID()
									  .toString()
									  .replace("-", "")
									  + ".png";

				// Scale that fits the capture to the mask's pixel size, using the larger ratio: a
				// 1024 by 768 capture against a 512 by 512 mask gives max(0.5, 0.667) = 0.667. It
				// travels as the third element of the off array, after zero x and y offsets.
				float previewScale = Math.max( (float)PhotoFetch.mask.getWidth() / image.getWidth(), (float)PhotoFetch.mask.getHeight() / image.getHeight() );

				PhotoFetch.compressAndSaveBitmapToSDCard( image, saveFilePath, 100 );

				QCLogger.i("Save bmp to " + Uri.fromFile( new File( saveFilePath ) ) );

				FinishFetch(Activity.RESULT_OK, saveFilePath, new float[] {0,0,previewScale});
			}
		};

	/**
	 * Builds the reply for the launching activity. query_id is always included, the file URI is
	 * set as intent data only when a path is given, and the off array is added only when provided.
	 * The camera is paused before finish.
	 */
	void FinishFetch( int result, String data, float[] off )
	{
		Intent intent = new Intent();
		intent.putExtra("query_id", query_id);

		if ( data != null ) {
			intent.setData( Uri.fromFile( new File( data ) ) );
		}

		if(off != null)
			intent.putExtra("off", off);

		setResult(result, intent);

		if ( cameraView != null ) {
			cameraView.onPause();
		}

		finish();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Only a successful pick finishes the activity; a cancelled picker leaves the camera
		// screen open. The content URI is converted to a file path, so the caller gets a file URI
		// as it does for a camera capture, but with no off array.
		if ( requestCode == REQUEST_CODE_PICK_IMAGE &&
			 resultCode == RESULT_OK ) {
				String pickPicPath;
		        Uri uri = data.getData();

		        pickPicPath = ToolUtil.uri2File(uri);
				FinishFetch(RESULT_OK, pickPicPath, null);
			}
	}
	// #endregion

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Only key presses are handled here: the camera key takes a picture and back returns
		// RESULT_CANCELED; all other events go to the default dispatch.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyEvent.getKeyCode()) {
				case KeyEvent.KEYCODE_CAMERA:
					shutterCamera(null);
					return true;
				case KeyEvent.KEYCODE_BACK:
					FinishFetch(Activity.RESULT_CANCELED, null, null);
					return true;
			}
		}
		return super.dispatchKeyEvent(keyEvent);
	}
}
