/*
 * Shows a course list page in a WebView and builds its URL from filter fields and values saved in
 * SharedPreferences. onCreateView inflates the view, keeps the hosting MainActivity and calls
 * updateWebview. updateWebview fills in defaults for any unset filter, adds an encrypted sign made
 * from the current time and the user id, and loads the page. Filter setters only store values;
 * they take effect on the next updateWebview call. The page calls back through the "app"
 * JavaScript bridge to open a course detail screen.
 */
package com.veltanor.babypass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

public class CourseFragment extends Fragment {
    private WebView webView;

    public MainActivity activity;
    private boolean hasLogin;
    private int userId;
    private String publicKey;
    private String enc;
    private float latitude;
    private float longitude;
    private int cityId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.layout_webview, container, false);
        // The cast requires the host to be a MainActivity, otherwise a ClassCastException is
        // thrown; updateWebview does nothing while activity is null.
        activity = (MainActivity) inflater.getContext();
        webView = (WebView) rootView.findViewById(R.id.webview);
        updateWebview();
        return rootView;
    }

    public boolean isHasLogin() {
        return hasLogin;
    }

    /**
     * The sentinels null, 0 and -1 mean "unset". They are replaced by defaults and kept in the
     * fields, so later calls reuse them. A caller can reset a filter by setting its sentinel
     * again, for example setAgeLow(-1) gives 0 on the next call. With no setters called, the query
     * holds
     * categoryIds=1,2,3,4,5,6,7,8&distance=5&date=&from=08:00:00&to=22:00:00&yearsFrom=0&yearsTo=8.
     */
    public void updateWebview() {
        if(categoryIds==null) categoryIds="1,2,3,4,5,6,7,8";
        if(timeStart==null) timeStart="08:00:00";
        if(timeEnd==null) timeEnd="22:00:00";
        if(distance==0) distance=5;
        if(selDate==null) selDate="";
        if(ageHigh==-1) ageHigh=8;
        if(ageLow==-1) ageLow=0;
        // webView is used without a null check, so this branch requires onCreateView to have
        // already run whenever activity has been set.
        if(activity!=null) {
            hasLogin = SharedPreferencesUtils.getBoolSP(activity,SharedPreferencesUtils.MS_HASLOGIN,false);
            userId = SharedPreferencesUtils.getIntSP(activity,SharedPreferencesUtils.MS_USERID,0);
            cityId = SharedPreferencesUtils.getIntSP(activity,SharedPreferencesUtils.MS_SEL_CITYID,1);
            publicKey = SharedPreferencesUtils.getStringSP(activity,SharedPreferencesUtils.MS_PUBLICKEY,null);
            String nowTime = DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss");
            String plainTextFormat = "reqTime=\"%s\"&userId=%d";
            // The plain text for a user with id 7 reads reqTime="<now>"&userId=7. Its encrypted
            // form goes into the sign parameter, so it is rebuilt with a fresh timestamp on every
            // load.
            String plainText = String.format(plainTextFormat, nowTime, userId);
            enc = SecurityUtils.encryptByPublicKey(plainText, activity);

            latitude = SharedPreferencesUtils.getFloatSP(activity,SharedPreferencesUtils.MS_LOC_LAT,0);
            longitude = SharedPreferencesUtils.getFloatSP(activity,SharedPreferencesUtils.MS_LOC_LONG,0);
            // If either saved coordinate is exactly 0, both are replaced together, so a real fix
            // is never mixed with the fallback pair.
            if (latitude == 0f || longitude == 0f) {//无定位时使用默认坐标
                longitude = 121.00321f;
                latitude = 31.21013f;
            }

            String urlFormat = "%s?cityId=%s&categoryIds=%s&distance=%s&date=%s&from=%s&to=%s&lat=%s&lng=%s&sign=%s&userId=%d&yearsFrom=%d&yearsTo=%d";
            // Coordinates are written with six decimals. The encrypted sign is inserted as is,
            // without URL encoding.
            String url = String.format(urlFormat, "http://www.server.example/babypass-server/sku/list", cityId, categoryIds, distance,selDate,timeStart,timeEnd, String.format("%.6f", latitude), String.format("%.6f", longitude), enc, userId,ageLow,ageHigh);

            webView.addJavascriptInterface(new JsInterf(), "app");
            NetUtils.openWebPage(activity,webView,url);
        }
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    public void setMainActivity(MainActivity activity) {
        this.activity = activity;
    }

    private String categoryIds;
    private String selDate;
    private String timeStart;
    private String timeEnd;
    /**
     * -1 and 0 are the "unset" markers that updateWebview checks for; they are not real filter
     * values.
     */
    private int ageLow=-1;
    private int ageHigh=-1;
    private int distance=0;

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getSelDate() {
        return selDate;
    }

    public void setSelDate(String selDate) {
        this.selDate = selDate;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public int getAgeLow() {
        return ageLow;
    }

    public void setAgeLow(int ageLow) {
        this.ageLow = ageLow;
    }

    public int getAgeHigh() {
        return ageHigh;
    }

    public void setAgeHigh(int ageHigh) {
        this.ageHigh = ageHigh;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Called by page JavaScript as app.goCourseDetail(id, title). It opens UtilWebActivity with
     * the given title and a detail URL made by appending the course id to the sku path.
     */
    class JsInterf {//JS接口
        @JavascriptInterface
        public void goCourseDetail(String courseId,String title) {
            Intent utilActivityIntent = new Intent();
            utilActivityIntent.setClass(activity,UtilWebActivity.class);
            utilActivityIntent.putExtra("title",title);
            utilActivityIntent.putExtra("url", "http://www.server.example/babypass-server/sku/"+courseId);
            startActivity(utilActivityIntent);
        }
    }

}
