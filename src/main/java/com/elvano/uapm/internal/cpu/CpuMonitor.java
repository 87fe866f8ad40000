/*
 * Logs CPU details once on a dedicated background thread: start drops whatever is pending there
 * and schedules a single read of usage, frequencies, CPU name and core count two seconds later.
 */
package com.elvano.uapm.internal.cpu;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class CpuMonitor {

    private Handler mHandler;
    private CpuUsage cpuUsage;

    public CpuMonitor(){
        HandlerThread handlerThread = new HandlerThread("cpuThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        cpuUsage = new CpuUsage();
    }

    public void start(String msg){
        if(mHandler != null){
            // Removing pending callbacks first means repeated start calls within two seconds
            // produce only one log line.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cpuUsage.getCpuInfo();
                    String max = CpuUsage.getMaxCpuFreq();
                    String min = CpuUsage.getMinCpuFreq();
                    String cur = CpuUsage.getCurCpuFreq();
                    String name = CpuUsage.getCpuName();
                    String count = CpuUsage.getNumCores() +"";
                    Log.e("===","max:"+max+"  min:"+min+"  current:"+cur+"  name:"+name+"coreCount:"+count);

                }
            },2000);
        }
    }

    public void stop(){

    }
}
