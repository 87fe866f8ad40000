/*
 * Broadcast receiver that turns a battery-changed intent's level and scale extras into a
 * two-decimal fraction string and stores it through Tools.setBattery. Intents with any other
 * action are only logged.
 */
package com.elvano.uapm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DecimalFormat;

public class BatteryReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断它是否是为电量变化的Broadcast Action
        Log.i("result", "BatteryReceiver onReceive");
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            //获取当前电量
            int level = intent.getIntExtra("level", 100);
            //电量的总刻度
            int scale = intent.getIntExtra("scale", 100);
            //把它转成百分比
            DecimalFormat df = new DecimalFormat("0.00");
            // Float division gives a fraction, not a percent: level 45 of scale 100 becomes
            // "0.45". Missing extras default to 100 of 100, giving "1.00".
            String battery=df.format(((float)level / scale));
            Log.d("result","当前电量为：" + battery);

            Tools.setBattery(battery);
        }
    }
}
