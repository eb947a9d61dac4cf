/*
 * Loads one interstitial ad video into a MediaPlayer and hands it to InterVideoPlayer through the
 * static interV. initVideoAd starts loading only while the shared static state is 0.
 * initMediaPlayer calls copy() on PublicBean.tmpAction, then either resolves a YouTube id through
 * VideoSrc or calls setMedia, which prepares the player asynchronously. videoOnPrepare sets
 * prepared and notifies the InterVideoListener, after which playVideo posts the start to the main
 * thread. release frees the player and clears prepared, so playVideo does nothing until a new
 * prepare.
 */
package com.alteto.malllib.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import com.alteto.malllib.ad.LikeCmd;
import com.alteto.malllib.listener.InterVideoListener;
import com.alteto.malllib.util.HodoDevice;
import com.alteto.malllib.util.PublicBean;
import com.alteto.malllib.util.ReLog;
import com.alteto.malllib.xml.ActionController;
import com.alteto.malllib.xml.ActionData;
import com.alteto.malllib.xml.VideoTimmer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class InterADVideo {

	private ActionController actionController = null;
	ActionData actionData;
 
	public List params = null;
	private static 	LikeCmd cmd;
 
	public static   String macaddress = "";
    public static   String carriername;
    public static   String vid = "";
	public static   String countrycode;
	public static  final String osversion = Build.VERSION.RELEASE;
	public static  final String mobileType = Build.MODEL;
	public static   String latitude = "";
	public static   String longitude = "";
	public static   String uid;
	public static   String networkstate = "";

	/**
	 * Static, so every instance shares it; initVideoAd loads media only while it is 0.
	 */
	private static int state = 0;
	
	Context context;
	
	MediaPlayer mediaPlayer;
	 
	/**
	 * Values for the display_mode extra: InterVideoPlayer locks to landscape for 0 and portrait
	 * for 1, and follows the sensor for 2 or any other value.
	 */
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 0;
	public static final int AUTO = 2;
	 
	public static InterADVideo interV = null;
	 
	boolean completed ;
	  
	String slot;
	
	final int type = 1;
	InterVideoListener listener;
	
	int orientation = AUTO;
	
	boolean videoMute = false;
	
	VideoTimmer videoTimer;
	
	boolean prepared = false;

	Handler handler;
	
	public InterADVideo(Context context , String ad){
		handler = new VideoHandler(this);
		completed = false;
		stopped = false;
		this.context = context;
		this.slot = ad; 
		// The last constructed instance takes the static interV slot that InterVideoPlayer reads.
		this.interV = this;
	}

	static void markCompleted(InterADVideo video) {
		video.completed = true;
	}
	
	public static InterADVideo getInterV() {
		return interV; 
	}

	static void videoOnPrepare(InterADVideo video) {
		ReLog.i("HodoOnceAd", "videoOnPrepare");
		video.prepared = true;
		if (video.listener != null) {
			video.listener.onPrepare();
		}
	}
	
	public void addParams(String name, String value){
		if(params==null){
			params = new ArrayList();
		}
		BasicNameValuePair v = new BasicNameValuePair(name,value);
		// Removes any entry with the same name first, so a name maps to one value: with
		// [(a,1),(b,2)], addParams("a","3") leaves [(b,2),(a,3)].
		for(int i=0;i<params.size() ;i++){
			BasicNameValuePair old = (BasicNameValuePair) params.get(i);
			if(old.getName().equals(name)){
				params.remove(old);
			}
		}
		params.add(v);
	}
	
	public void destory(){
		// Stops and releases only when a player exists; errors such as stopping an unprepared
		// player are logged, and the mediaPlayer reference and prepared flag are left as they are.
		if(mediaPlayer!=null){
			try{
			
			mediaPlayer.stop();
			mediaPlayer.release();
			params=null;
			}catch (Exception e) {
				ReLog.e("HodoOnceAd", "destory e:"+e);
			}
		}
	}
  
	
	public ActionController getActionController() {
		return actionController;
	}   
	
	public ActionData getActionData() {
		return actionData;
	}
	    
	public LikeCmd getCmd() {
		return cmd;
	}
	
	public InterVideoListener getListener(){
		return listener;
	}
	
	public MediaPlayer getMediaPlayer(){
		return mediaPlayer;
	}
    
	public List getParams() {
		// Returns a new list so callers cannot change the stored one; params must be non-null,
		// meaning addParams was called since the last destory.
		return new ArrayList(params);
	}
	
	public int getState(){
		return state;
	}
	
	public VideoTimmer getVideoTimmer(){
		return videoTimer;
	}

	public void initMediaPlayer(Context context , String url , String type){ 
		ReLog.d("HodoOnceAd", "initMediaPlayer"); 
		ReLog.w("HodoOnceAd", "path="+url);
		ReLog.d("HodoOnceAd", "type="+type);
		
		// PublicBean.tmpAction must already be set (initVideoAd puts this instance's controller
		// there when it has one); action 0 becomes the current ActionData.
		actionController = PublicBean.tmpAction.copy();
		actionData = actionController.getAction(0);
			
		
		// The youtube type treats url as a video id and resolves it on a background thread before
		// playback; any other type plays url directly.
		if(type.equals("youtube")){
			VideoSrc vs = new VideoSrc(url);
			vs.setListener(new YoutubeLoadListener(this , context));
			vs.start();
		}else{
			setMedia(context , url);
		}
		
		
	}
	 
	public void initVideoAd(final String videoid ,String type ,  final Integer display_mode , final Integer quitSeconds ){
        if(actionController!=null){
        	PublicBean.tmpAction = actionController;
        } 
        if(state==0){
        	initMediaPlayer(context, videoid, type);
        	this.orientation = display_mode;
        	this.quitSecond = quitSeconds;
        } 
    }
	
	public boolean isPrepare(){
		return prepared ;
	}
 
	public void perpareAD(  ) { 
		ReLog.d("HodoOnceAd", "perpareAD"); 
		ReLog.d("HodoOnceAd", "android.os.Build.VERSION.SDK_INT="+android.os.Build.VERSION.SDK_INT); 
		// Below API 14 nothing happens; otherwise having no connection reports onNoVideo, and
		// having one resets state to 0.
		if(android.os.Build.VERSION.SDK_INT <14){
			ReLog.d("HodoOnceAd", "<14");
		}
		else{ 
			ReLog.d("HodoOnceAd", "haveInternet="+HodoDevice.haveInternet(context)); 
			if(!HodoDevice.haveInternet(context)){
				if(this.listener!=null){
					this.listener.onNoVideo();
				}
			}else{
				state = 0;
			}
			
		}
	}

	int quitSecond;
	public void playVideo(){
		state = 0;
		ReLog.d("HodoOnceAd", "playVideo isPrepare="+prepared);
		// Playback needs both a connection and a completed prepare; PlayRunnable is posted to the
		// main looper so it runs on the UI thread whichever thread calls playVideo.
		if (HodoDevice.haveInternet(context) && isPrepare()) {
			if(getMediaPlayer()!=null){
				ReLog.d("HodoOnceAd", "getMediaPlayer()!=null");
				Handler mHandler = new Handler(context.getMainLooper()); 
				mHandler.post(new PlayRunnable(this));
			}else{
				ReLog.w("HodoOnceAd", "getMediaPlayer ==null");
			}
		}
	}
	
	public void release() { 
		ReLog.d("HodoOnceAd", "release");
		// Cleared first so that isPrepare returns false even when no player exists.
		prepared = false;
		if (mediaPlayer != null && mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}
	
	public void remove(String name){
		if(params!=null){
			for(int i=0;i<params.size() ;i++){
				BasicNameValuePair old = (BasicNameValuePair) params.get(i);
				if(old.getName().equals(name)){
					params.remove(old);
				}
			}
		}
	}
	
	public void sendrecv(Context context , final int x, final String y) {
	}

	public void setActionController(final ActionController action) {
		this.actionController = action;
	}

	public void setInterVideoListener(InterVideoListener listener){
		this.listener = listener;
	}

	boolean stopped;

	public void setMedia(Context context , final String url) {
		ReLog.d("HodoOnceAd", "setMedia path="+url);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 播放音訊影片 非音訊
			// If setDataSource or prepareAsync throws, the new player stays assigned but prepared
			// never becomes true, so playVideo will not start it.
			mediaPlayer.setDataSource(url); 
			
			mediaPlayer.prepareAsync();// 非同步調用readyFuture mediaplayer

			mediaPlayer.setOnPreparedListener(new PreparedListener(this, context, url));

		} catch (Exception e) {
			ReLog.e("HodoOnceAd", "setAutoMedia  e" + e);
		}

	}
	
	public void setVideoMute(boolean b){
		videoMute = b;
	}
}
