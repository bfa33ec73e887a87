/*
 * Static helpers used across the app: a centered toast, list-thumbnail URLs, relative time text, a
 * device identifier, cache-busting URLs and the current version code.
 */
package com.mimevio.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavel.app.App;
import com.mimevio.app.YmtApplication;

import java.util.Date;

public class GlobalHelper {

    /**
     * 弹出一个toast,居中文本,上下左右位移为0
     * 
     * @param content
     *            toast中的内容
     */
    public static void popupToast(String content) {
        // Builds its own TextView on the application context from App.get(), so no activity is
        // needed. The padding is 20 px left and right and 10 px top and bottom.
        Toast toast = new Toast(App.get());
        TextView tv = new TextView(App.get());
        tv.setBackgroundColor(Color.parseColor("#77000000"));
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setSingleLine(false);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(20, 10, 20, 10);
        tv.setText(content);
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    
    /**
     * 通过原始url,获得列表小图的url地址
     * @param url
     * @return
     */
    public static String getSmallPicUrl(String url){
	    	if(url==null){
	    		return null;
	    	}else{
	    		// String.replace changes every occurrence, not just the first. Example:
	    		// .../original/a_o.jpg becomes .../lists/a_ls.jpg.
	    		String d = url.replace("_o", "_ls");
	    		return d.replace("original", "lists");
	    	}
    }
    
    
    public static String getFriendlyTimeDiff(Date time, long timeNow) {
        
        // A null time gives an empty string. A zero or negative difference, meaning a time now or
        // in the future, gives the just-now text.
        String txt = "";
        if (time == null) {
            return txt;
        }
        long timeDiff = timeNow - time.getTime();
        if (timeDiff > 0) {

            // Whole minutes, truncated. A 150-minute difference gives 2 with the hours-ago suffix,
            // and 45 gives the minutes-ago text. Under one minute gives just-now, and 1440 minutes
            // or more gives the date as yyyy-MM-dd.
            long mins = timeDiff / (1000 * 60);
            if (mins / 60 / 24 > 0) {
                txt = DateHelper.format(time, "yyyy-MM-dd");
            } else if (mins / 60 > 0) {
                txt = mins / 60 + "小时前";
            } else if (mins > 0) {
                txt = mins + "分钟前";
            } else {
                txt = "刚刚";
            }

        } else{
            txt="刚刚";
        }
        return txt;
    }
    
    public static String getDeviceToken(){
        TelephonyManager tm = (TelephonyManager) YmtApplication.instance().getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId() can return null; a fixed fallback string is returned in that case.
        String deviceId = tm.getDeviceId();
        if(deviceId==null){
            deviceId="3573495757232";
        }
        return deviceId;
    }
    
    
    
    
    /**
     * 添加一个唯一键，防止图片被缓存
     * @param url
     * @return
     */
    public static String getRandomUrl(String url){
        if (!TextUtils.isEmpty(url)) {
            // The appended time value changes every millisecond, so calls made at different times
            // give distinct URLs. Null or empty input is returned unchanged.
            return StringUtil.getAppendUrl(url) + "time=" + System.currentTimeMillis();
        }
        return url;
    }
    
    /**
     * 获取当前版本号
     * 
     * @return
     */
    public static int getCurVersionCode(Context context) {
        // Any exception is caught and 0 is returned. SplashActivity.isGuide() compares this value
        // with the stored version code.
        int verCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            verCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }
    
}
