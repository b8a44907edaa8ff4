/*
 * Keeps a static list of registered activities so the app can finish them all at once and then end
 * its process, with the exit path chosen by the platform API level.
 */
package com.zenralor.vvlinpp.menu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class ExitActivity {
	
	private static final String TAG = "ExitService";
	// 定义全局变量activitylist数组
	private static ArrayList<Activity> activitylist = new ArrayList<Activity>();
	
	// 创建添加activity函数
	public static void addActivity(Activity activity) {
		// Entries are added in call order, and registering the same activity twice keeps two
		// entries.
		activitylist.add(activity);
	}
	
	// 创建退出程序的接口函数
	public static void exitApplication(Context context) {
		for (Activity activity : activitylist) {
			if (activity != null) {
				activity.finish();
				System.gc();
			}
		}
	}
	
	// 关闭所有activity并按系统版本退出程序
	public static void allexitApp(Context context) {
		
		// All registered activities get their finish call before any process-level exit below
		// runs.
		exitApplication(context);
		ActivityManager activitymanager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// vSdk stays 0 when the SDK string is null, which sends control into the below-FROYO
		// branch.
		int vSdk = 0;
		if(Build.VERSION.SDK != null){
			vSdk = Integer.parseInt(Build.VERSION.SDK);
		}
		if(vSdk < Build.VERSION_CODES.FROYO){
			activitymanager.restartPackage(context.getPackageName());
			System.exit(0);
		}else if(vSdk == Build.VERSION_CODES.FROYO){
			activitymanager.killBackgroundProcesses(context.getPackageName());
			System.gc();
		}else{
			System.exit(0);
			System.gc();
			Log.d(TAG, "version error, exit system fail!");
		}
	}
}
