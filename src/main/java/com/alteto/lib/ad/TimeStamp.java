/*
 * Schedules a one-shot delayed ad request. setTimer starts a Timer that fires TimeUpTask, which
 * sends message 3 to this object's handler. TimeStampHandler then calls doRequest on the
 * application on the main thread.
 */
package com.alteto.lib.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alteto.lib.util.ReLog;

import java.util.Timer;
import java.util.TimerTask;

public class TimeStamp {
	static String TAG = "TimeStamp";
	/**
	 * Bound to the main looper at construction, so the timer's message is handled on the main
	 * thread rather than on the timer thread.
	 */
	Handler handler = new TimeStampHandler(this, Looper.getMainLooper());;  
	/**
	 * Must be the HodoAdApplication instance, because TimeStampHandler casts it to that type.
	 */
	Context context;
	
	public TimeStamp(Context context){
		this.context = context;		
	}
	
	
	
	/**
	 * The delay is given in seconds, so 30 schedules the task after 30000 ms. Each call creates a
	 * new Timer with its own thread, and a null value fails when it is unboxed.
	 */
	public void setTimer(Long nextRequestSecond){
	      Timer timer = new Timer();
	      // 計時到後要執行的工作
	      TimerTask ttask = new TimeUpTask(this);
	      // Schedule, 參數為 TimerTask 要被執行的工作，delay = 要等多久才 trigger 時間到要執行的事情，單位是毫秒。
	      timer.schedule(ttask, nextRequestSecond*1000);
	      ReLog.d(TAG, "Has setTimeStamp, nextRequestSecond="+nextRequestSecond);
	}
 
}
