/*
 * Reports the device's available memory in whole megabytes via ActivityManager, returning 0 when
 * the lookup throws.
 */
package com.obsatix.ueandroidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class UEAndroidPlugin
{

	/**
	 * 获取系统当前可用内存 ,单位MB
	 * @param context 当前活动的Activity
	 * @return 可用内存 MB
     */
	public static int GetAvailableMemory(Activity context)
	{
		int memSize = 0;
		try
		{
			ActivityManager ac = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
			ac.getMemoryInfo(mInfo);

			// Truncating division: 3,221,225,472 bytes / 1,048,576 gives 3072; anything under 1 MB
			// gives 0.
			memSize = (int) (mInfo.availMem / (1024*1024));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return memSize;
	}
}
