/*
 * Resolves a YouTube video id into direct mp4 stream addresses. start runs run on a new thread,
 * which fetches the video-info response for the id. It parses the form-encoded fields and the
 * comma-separated stream map into a quality-to-address map, then hands the medium entry to the
 * VideoLoadListener. Any exception on that path reports onFailed instead.
 */
package com.alteto.malllib.video;

import android.util.Log;

import com.alteto.malllib.httprequest.PostHttp;
import com.alteto.malllib.listener.VideoLoadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class VideoSrc implements Runnable{

	public static final String small = "small";
	public static final String medium = "medium";
	public static final String large = "large";
	public static final String hd720 = "hd720";
	public static final String hd1080 = "hd1080";
	
	String url = "";
	
	HashMap videoUrls;
	
	VideoLoadListener listener;
	String response;
	PostHttp http;
	
	String infoUrl = "http://www.youtube.com/get_video_info";
	
	
	public VideoSrc(String youtubeId){
		setYoutubeId(youtubeId);
	}
	
	/**
	 * Splits on & and then on =, keeping only parts that have a value and URL-decoding that value
	 * as UTF-8 while keeping the key as is, so "a=1&b&c=x%2Fy" gives {a=1, c=x/y}; a part with
	 * several = signs keeps only the text between the first two.
	 */
	private static HashMap parseQuery(String query){
		HashMap parsedQuery = new HashMap();
		try {
			for (String part : query.split("&")){
				String[] element = part.split("=");
				if(element.length > 1){
					parsedQuery.put(element[0], URLDecoder.decode(element[1], "utf-8"));
				}
			}
		} catch (UnsupportedEncodingException uee){
			uee.printStackTrace();
		}
		return parsedQuery;
	}
	
	public void getVideoUrl(){
		http= new PostHttp(url,null);
		response = http.requestStr();
		
		HashMap videoInfo = parseQuery(response);
		
		String videoUrlExt = (String)videoInfo.get("url_encoded_fmt_stream_map");
		String[] urlPairs = videoUrlExt.split(",");
		HashMap videoUrls = new HashMap();
		for (int i = 0; i < urlPairs.length; i++) {
			HashMap videoKv = parseQuery(urlPairs[i]);
			String type = (String) videoKv.get("type");
			String quality = (String) videoKv.get("quality");
			// Drops codec details after the first semicolon, so "video/mp4; codecs=x" compares as
			// "video/mp4".
			String[] typeSplit = type.split(";");
			if (typeSplit.length > 1) {
				type = typeSplit[0];
			}
			if (type.equals("video/mp4")
					&& (quality.equals(hd1080) || quality.equals(hd720)

							|| quality.equals(large) || quality.equals(medium) || quality
								.equals(small))) {
				// Keys are quality names, so a later stream with the same quality overwrites an
				// earlier one.
				String key = (String) videoKv.get("quality");
				String value = (String) videoKv.get("url") + "&signature="
						+ (String) videoKv.get("sig");
				
				videoUrls.put(key, value);
			}
		}
		this.videoUrls = videoUrls;
		
	}
	
	public void setListener(VideoLoadListener listener) {
		this.listener = listener;
	}
	
	public void setYoutubeId(String youtubeId){
		url = infoUrl+ "?video_id="+youtubeId+"&eurl=http://embed.example/"; 
	}
	
	
	public void start(){
		new Thread(this).start();
	}

	
	@Override
	public void run() {
		try {
			getVideoUrl();
			if(listener!=null){
				// Only the medium stream is handed over, and if none was found the listener gets
				// null; the listener runs on this background thread.
				listener.onDone((String) videoUrls.get(medium));
				
			}
		}catch (Exception e) {
			Log.e("youtube", "run:"+e);
			if(listener!=null){
				listener.onFailed();
			}
		}
	}
	
	
}
