/*
 * Turns a pipe-separated command string into an action for the ad library. parserCmd reads the
 * first field as the command. openURL returns a VIEW Intent for the caller to start, and Notify
 * stores a title, message and extra info and starts a NotifyTask. exeXml creates a muted
 * InterADVideo kept in interV and runs an ActionXmlParser, and openOnceVideo loads a video into
 * that same interV. Every other path returns null, and exceptions raised while dispatching are
 * caught and logged.
 */
package com.alteto.malllib.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.alteto.malllib.util.ReLog;
import com.alteto.malllib.util.SaveData;
import com.alteto.malllib.util.Unity;
import com.alteto.malllib.video.InterADVideo;
import com.alteto.malllib.xml.ActionController;
import com.alteto.malllib.xml.ActionXmlParser;

import java.util.List;
import java.util.Vector;

public class HodoCmd {

	private  Activity activity;

	String cmdText;
	
	boolean enabled=false;
	 
	private List params = null; 
	 
	//Notify
	String title="";
	String message="";
	String extraInfo="";
	Bitmap banner = null;
	Bitmap icon = null;
	
	private String name = "";
	
	final int STATE_IDLE = 0;
	final int STATE_RUNNING = 1;
	final int STATE_DONE = 2;
	
	
	//openOnceVideo
	InterADVideo interV;
	
	ActionController actionController;
	
	Context context;
	
	public HodoCmd(Context context){
		this.context = context;
	}
	
	/**
	 * Shows a dialog with one OK button handled by AlertOkListener; it is built on the
	 * constructor's context, which must be able to host a dialog (InterVideoPlayer passes itself
	 * as an Activity).
	 */
	public void alert(String title, String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title);
		b.setMessage(msg);
		b.setPositiveButton("OK", new AlertOkListener(this));
		b.show();
    }
	
	public String getName() {
		return name;
	}
	
	//將cmd parser , set data 
	public Intent parserCmd(final String _cmd){
		 String a = "";
		 // Field 0 is the command name and the later fields are its arguments, so "openURL|X"
		 // gives [openURL, X].
		 Vector param = Unity.splitString(_cmd, "|");
		 
		 String cmd = (String) param.elementAt(0);
		 a+=cmd;
		 ReLog.w("hodocmd", (String) param.elementAt(0));
		 // Rebuilds the command from the split fields only for the debug log below.
		 for(int i=1;i<param.size();i++){
			 a+=("|"+param.elementAt(i));
		 }
		 ReLog.d("hodocmd", "parserCmd  ="+a);
		 
		 try {
			
			if(cmd.equals("openURL")){
				
				Uri uri = Uri.parse((String) param.elementAt(1));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				return it;
				
			}
			else if(cmd.equals("Notify")){
				
				// Notify needs at least eight fields (indexes 0 to 7); with fewer, elementAt
				// throws, the catch below logs it and null is returned.
				Parameter.nextDistance = Double.parseDouble((String) param.elementAt(1));
				title = (String) param.elementAt(2);
				message = (String) param.elementAt(3);
				
				extraInfo = param.elementAt(6)+"|"+param.elementAt(7);//參數
				
				SaveData.saveTimer(context , 1432884100L);

				new NotifyTask(this).execute((String)param.elementAt(4) , (String)param.elementAt(5) ); 
				
			}
			else if(cmd.equals("exeXml")){
				ReLog.d("hodocmd", "exeXml");
				String exeXml = (String) param.elementAt(1);
				
					// Each exeXml replaces interV, and the InterADVideo constructor also makes the
					// new object the static InterADVideo.interV that InterVideoPlayer reads.
					interV  = new InterADVideo(context, "android3");
					interV.setInterVideoListener(new ExeXmlVideoListener(this));
					interV.setVideoMute(true);
				ActionXmlParser axp = new ActionXmlParser(context, exeXml);
				axp.setListener(new XmlParserListener(this , axp));
				axp.start();
			}
			else if(cmd.equals("openOnceVideo")){	
				ReLog.d("CrazyADVideo", "crazyV!= null");
				String videoid = (String) param.elementAt(1);
				String type = (String) param.elementAt(2);
				int displaymode = Integer.parseInt( (String) param.elementAt(3));
				int quitsecond = Integer.parseInt((String) param.elementAt(4));
				// Relies on interV from an earlier exeXml on this same instance; without it the
				// call throws and is only logged.
				interV.initVideoAd(videoid, type, displaymode, quitsecond); 
			}
		}
		catch(Exception e) {
				ReLog.e("hodocmd", "cmd="+cmd);
				ReLog.d("hodocmd", "parserCmd="+e);
		}
		return null;
	}
	 
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public void setName(String _name) {
		name = _name;
	}
	 
	public void setParams(List parameters) {
		params = parameters;
	}
	 
	Handler handler = new HodoCmdHandler( this);
	
	}
