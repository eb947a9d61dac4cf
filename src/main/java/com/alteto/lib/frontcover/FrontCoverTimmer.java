/*
 * Counts whole seconds on its own background thread and, once the count set by resetAlertTime is
 * reached, calls the listener once and pauses until the next reset. start launches the thread
 * paused; stop ends the loop after the current sleep.
 */
package com.alteto.lib.frontcover;

import com.alteto.lib.mall.ReLog;

public class FrontCoverTimmer implements Runnable {
    boolean running = false,paused = true;
    Thread thread;
    int elapsedSec = 0,timeoutSec = 0;
    FrontCoverTimmerListener listener;
    public void pause() {
        ReLog.d("ftimmer", "pause");
        paused = true;
    }
    public void resetAlertTime(int sec){
        ReLog.d("ftimmer", "resetAlertTime= " + sec);
        timeoutSec = sec;
        elapsedSec = 0;
        resume();
    }
    public void resume() {
        ReLog.d("ftimmer", "resume");
        if (timeoutSec > 0)        
            paused = false;
    }
    public void run() {
        try {
            while (running) {
                if (!paused) {
                    // Fires when elapsedSec reaches timeoutSec: with 3 the counter goes 0 to 1 to
                    // 2 to 3 and the fourth awake check fires, about 3 to 4 seconds after the
                    // reset; onAlert runs on this thread.
                    if (elapsedSec > timeoutSec - 1) {
                        ReLog.i("ftimmer", "onAlert timeout");
                        if (listener != null) {
                            listener.onAlert();
                        }
                        // Zeroing timeoutSec makes resume a no-op until resetAlertTime supplies a
                        // positive value.
                        timeoutSec = 0;
                        pause();
                    } else {
                        elapsedSec++;
                    }
                }
                Thread.sleep(1000L);
            }
        } catch (Exception e) {
            ReLog.e("ftimmer", "e:" + e);
        }
    }
    public void start()
    {
        ReLog.d("ftimmer", "start");

        // set before starting the thread so its loop does not exit at once
        running = true;
        paused  = true;
        thread  = new Thread(this);
        thread.start();
    }
    public void stop()
    {
        ReLog.d("ftimmer", "stop");
        running = false;
    }
    
    public void setListener(FrontCoverTimmerListener listener){
        this.listener = listener;
    }
    
    public FrontCoverTimmerListener getListener(){
        return listener;
    }
}
