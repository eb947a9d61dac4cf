/*
 * Activity without a title bar that shows the ad video already prepared in InterADVideo.interV,
 * overlaid with action buttons, a sound toggle and a timer text. onCreate reads the quitSecond,
 * display_mode and is_mute extras, fixes the orientation and sizes a 16:9 video area from
 * Parameter.bannerWidth. If the shared video is idle and prepared, it sends MSG_START to its
 * handler; otherwise it finishes. initVideoView attaches error and completion listeners to the
 * shared MediaPlayer and builds the overlay views. onDestroy reports a completed video and
 * releases the shared player, and the HttpListener callbacks either run a response as a HodoCmd
 * command or end the activity.
 */
package com.alteto.malllib.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.malllib.ad.HodoCmd;
import com.alteto.malllib.ad.Parameter;
import com.alteto.malllib.listener.HttpListener;
import com.alteto.malllib.util.ReLog;

import java.io.InputStream;
import java.util.Vector;

public class InterVideoPlayer extends Activity  implements HttpListener{

	RelativeLayout rootLayout;//最底層
	RelativeLayout videoLayout;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	RelativeLayout.LayoutParams videoParams;
	RelativeLayout.LayoutParams timerParams;
	TextView timerText;
	LinearLayout buttonLayout;
	
	 
	Handler mHandler;

	int videoWidth; 
	int videoHeight; 
	
	DisplayMetrics metrics;

	boolean completed = false;//是否完成播放影片
	boolean buttonReady = false;
	boolean soundOn = false;
	
	//playerHandler
	final int MSG_START = 10;
	
	//orientation
	public int orien;
	private boolean mute;
	private int displayMode;
	
	HodoCmd cmd;
	
	
	Handler handler = new PlayerHandler(this);

	int totalSeconds ;

	// intentionally empty
	static void noOp() {
	}

	// builds the video surface, action buttons, sound toggle and timer views
	static void initVideoView(InterVideoPlayer player) {
		ReLog.d("InterVideoOlayer", "init");
		player.videoLayout = new RelativeLayout(player);
		player.videoLayout.setBackgroundColor(Color.TRANSPARENT);
		// Portrait screens (height greater than width) use the 16:9 videoParams from onCreate;
		// landscape screens make the video fill the root.
		if (player.metrics.heightPixels > player.metrics.widthPixels) {
			player.rootLayout.addView(player.videoLayout, player.videoParams);
		} else {
			RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			fullParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			player.rootLayout.addView(player.videoLayout, fullParams);
		}
		player.surfaceView = new SurfaceView(player);
		player.surfaceHolder = player.surfaceView.getHolder();
		player.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player.surfaceHolder.addCallback(new SurfaceCallback(player));
		// The listeners go on the shared MediaPlayer in InterADVideo.interV, which must exist;
		// onCreate only sends MSG_START once that instance reports prepared.
		InterADVideo.interV.getMediaPlayer().setOnErrorListener(new PlayerErrorListener(player));
		InterADVideo.interV.getMediaPlayer().setOnCompletionListener(new PlayerCompletionListener(player));
		player.videoLayout.addView(player.surfaceView);
		player.surfaceView.setOnClickListener(new VideoClickListener(player));
		MediaPlayer mediaPlayer = InterADVideo.interV.getMediaPlayer();
		// Built only once, so a repeated call keeps the existing button column instead of adding
		// another; it is Parameter.bannerHight wide, on the right edge and vertically centred.
		if (player.buttonLayout == null) {
			player.buttonLayout = InterADVideo.interV.getActionController()
					.getButtonView(player, 0, player.cmd, mediaPlayer);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(Parameter.bannerHight, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			player.videoLayout.addView(player.buttonLayout, buttonParams);
		}
		player.buttonReady = true;
		player.soundButton = new ImageButton(player);
		// Sizes are in dp scaled by density: at density 2.0 the button is 70 by 70 pixels with
		// 10-pixel margins.
		RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams((int) (player.metrics.density * 35f),
				(int) (player.metrics.density * 35f));
		soundParams.setMargins((int) (player.metrics.density * 5f), (int) (player.metrics.density * 5f),
				(int) (player.metrics.density * 5f), (int) (player.metrics.density * 5f));
		soundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The timer sits bottom-left with a 15 dp left margin, so at density 2.0 it is 70 pixels
		// square and 30 pixels in from the edge.
		player.timerParams = new RelativeLayout.LayoutParams((int) (player.metrics.density * 35f),
				(int) (player.metrics.density * 35f));
		player.timerParams.setMargins((int) (15f * player.metrics.density), (int) (player.metrics.density * 5f),
				(int) (player.metrics.density * 5f), (int) (player.metrics.density * 5f));
		player.timerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		player.timerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The icon starts from soundOn, which onCreate derives from the is_mute extra; this only
		// picks the icon and does not change the volume.
		if (!player.soundOn) {
			player.soundButton.setBackgroundDrawable(player.loadDrawable("/mute.png"));
		} else {
			player.soundButton.setBackgroundDrawable(player.loadDrawable("/speaker.png"));
		}
		player.soundButton.setOnClickListener(new SoundClickListener(player));
		new Thread(new TimerRunnable(player)).start();
		player.timerText = new TextView(player);
		player.timerText.setTextSize(30f);
		player.timerText.setBackgroundColor(Color.TRANSPARENT);
		player.timerText.setOnClickListener(new TimerTextClickListener(player));
		player.videoLayout.addView(player.timerText, player.timerParams);
		player.mHandler = new TimerHandler(player);
		player.videoLayout.addView(player.soundButton, soundParams);
	}

	static void toggleSound(InterVideoPlayer player) {
		// Flips soundOn and keeps the icon and the shared player's volume in step: 1.0 on both
		// channels when on, 0 when off.
		if (!player.soundOn) {
			player.soundOn = true;
			player.soundButton.setBackgroundDrawable(player.loadDrawable("/speaker.png"));
			InterADVideo.interV.getMediaPlayer().setVolume(1f, 1f);
		} else {
			player.soundOn = false;
			player.soundButton.setBackgroundDrawable(player.loadDrawable("/mute.png"));
			InterADVideo.interV.getMediaPlayer().setVolume(0f, 0f);
		}
	}
	
	final   BitmapDrawable loadDrawable(String pathToImage) {
		// Loads from the classpath, so a leading slash means the root of the library's resources,
		// not a file path.
		InputStream is = getClass().getResourceAsStream(pathToImage);
		BitmapDrawable b = new BitmapDrawable(is);
		return b;
    }

	@Override
	public void finish() {
		super.finish();
	}

	ImageButton soundButton;
	Vector queue = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ReLog.i("InterVideoOlayer", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Only resizes once initVideoView has created videoLayout; landscape fills the screen and
		// portrait returns to the 16:9 box from bannerWidth.
		if(videoLayout!=null){
		ReLog.d("sufe", "onConfigurationChanged"+newConfig.orientation);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			ReLog.d("sufe", "aaaa");
			videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}else{
			ReLog.d("sufe", "bbbb");
			videoWidth = Parameter.bannerWidth;
			videoHeight = (int) (videoWidth /320f*180f);
			videoParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		}
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.setLayoutParams(videoParams);
		}
	}
  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ReLog.i("InterVideoPlayer", "onCreate");
		
		cmd = new HodoCmd(this);
		
		// quitSecond defaults to 3 when the extra is missing; totalSeconds keeps the starting
		// count.
		quitSeconds = getIntent().getIntExtra("quitSecond", 3);
		totalSeconds = quitSeconds;
		MediaPlayer mediaPlayer = InterADVideo.interV.getMediaPlayer();
		if (mediaPlayer != null) {
			ReLog.d("InterVideoOlayer", "getMediaPlayer !=null");
		} else {
			ReLog.e("InterVideoOlayer", " getMediaPlayer==null");
		}
		
		//設定是否橫條螢幕
		displayMode = getIntent().getIntExtra("display_mode", InterADVideo.AUTO);
		ReLog.d("InterVideoOlayer", "" + displayMode);
		
		// On API 9 and later, where that constant exists, landscape follows the sensor between
		// both landscape sides; AUTO and any unknown value follow the sensor in all directions.
		if (displayMode == InterADVideo.LANDSCAPE) {
			if(android.os.Build.VERSION.SDK_INT >=9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (displayMode == InterADVideo.PORTRAIT) {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);//改跟隨重力方向
		}
		//設定是否播放聲音
		mute = getIntent().getBooleanExtra("is_mute", false);
		// The extra is a mute flag, so soundOn is its inverse; a missing extra means sound on.
		soundOn = !mute;
		ReLog.d("InterVideoOlayer", "isMusic=" + soundOn);

		// 設定最底層(自動填滿)
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);
		
		metrics = this.getResources().getDisplayMetrics();
		Parameter.setBannerSize(this);
		//設定video view layout參數
		videoWidth = Parameter.bannerWidth;
		// Keeps a 16:9 shape, so a bannerWidth of 640 gives 640 by 360.
		videoHeight = (int) (videoWidth /320f*180f);
		videoParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		// Playback starts through MSG_START on PlayerHandler only when the shared video is idle
		// and prepared; an unprepared video closes the activity at once.
		if (InterADVideo.interV.getState() == 0) {
			if(InterADVideo.interV.isPrepare()){
				Message msg = new Message();
				msg.what = MSG_START;
				handler.sendMessage(msg);
			}else{
				ReLog.w("InterVideoOlayer", "not play");
				finish();
			}
		}	
		
	
		
	}
 
	int defaultHeight  = 180;

	@Override
	protected void onDestroy() {
		ReLog.i("InterVideoOlayer","onDestroy");
		// Only a completed video notifies the listener and the action controller and releases the
		// shared player.
		if (completed) {
			try {
				
				if(InterADVideo.interV.getListener()!=null){
					InterADVideo.interV.getListener().onVideoFinish();
				}
				if(InterADVideo.interV.getVideoTimmer()!=null){
					InterADVideo.interV.getActionController().once_video_finish(InterADVideo.interV.getVideoTimmer().maxSec, Parameter.actionClick);
					InterADVideo.interV.getVideoTimmer().doFinish();
				}
				InterADVideo.interV.release();
			} catch (Exception e) {
				ReLog.i("InterVideoOlayer",  "onDestroy e:"+e );
			}
		}
		super.onDestroy();
		
		
	}
	
	@Override
	public void onDone(String resp) {
		// Treats each server response as a pipe-separated command for HodoCmd; the Intent returned
		// for openURL is not started here.
		cmd.parserCmd(resp);
	}


	@Override
	public void onFailed(String message) {
		finish();
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Consumes the back key so the ad cannot be dismissed with it; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            return true;  
        } else  {  
            return super.onKeyDown(keyCode, event);  
        }  
    } 
	
	private int quitSeconds;
	
	@Override
	protected void onResume() {
		ReLog.i("InterVideoOlayer", "onResume");
		super.onResume();
		
	}
}
