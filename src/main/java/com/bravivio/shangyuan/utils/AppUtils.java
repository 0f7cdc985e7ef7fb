/*
 * Static helpers used across the app. They route a URL to the in-app browser, an outside app or
 * the server's HTML root, send the user to login when needed, keep the last map location, and do
 * small math for min/max, angle conversion and point distance. The event-name strings are plain
 * static constants. mapLocation is process-wide state that callers set and read.
 */
package com.bravivio.shangyuan.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AIntent;
import com.bravivio.shangyuan.SYApplication;
import com.bravivio.shangyuan.activity.LoginActivity;
import com.bravivio.shangyuan.server.ServerRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppUtils {

    public static String OnChangeIndustry = "OnChangeIndustry";
    public static String OnChangeCity = "OnChangeCity";
    public static String OnSelectMusic = "OnSelectMusic";
    public static String OnSelectStick = "OnSelectStick";
    public static String CurrRecordVideoFile = "";
    public static String OnRefreshTargetInfo="OnRefreshTargetInfo";


    private static AMapLocation mapLocation;

    public static void openUrl(Context context, final String url, String title, Bundle... extras) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            AConfig.setWebTitle(title);
            AIntent.startBrowser(context, url, extras);
        } else if (url.matches("[a-zA-Z0-9_]+://.*")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } else {
            String openUrl = ServerRequest.getHtmlRoot() + url;
            openUrl(context, openUrl, title, extras);
        }
    }

    /**
     * 验证当前用户是否登陆，如果没有登陆跳转登陆并且返回false，如果已经登陆返回true
     */
    public static boolean checkLogin(Context context) {
        if (SYApplication.getLoginUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }

    public static void setMapLocation(AMapLocation mapLocation) {
        AppUtils.mapLocation = mapLocation;
    }

    public static AMapLocation getMapLocation() {
        return mapLocation;
    }

    public static int getMaxValue(Integer... nums) {
        // Sorting a list from Arrays.asList reorders the array the caller passed. Calling with no
        // arguments makes the index -1 and throws, and a null element throws during sorting.
        List<Integer> list = Arrays.asList(nums);
        Collections.sort(list);
        return list.get(list.size() - 1);
    }

    public static int getMinValue(Integer... nums) {
        List<Integer> list = Arrays.asList(nums);
        Collections.sort(list);
        return list.get(0);
    }

    public static double radianToDegree(double radian) {
        return radian * 180.0 / Math.PI;
    }

    public static double degreeToRadian(double degree) {
        return degree * Math.PI / (180.0);
    }

    public static float distance4PointF(PointF a, PointF b) {
        // Euclidean distance: the points (0,0) and (3,4) give 5.
        float distance = (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
        return distance;
    }
}
