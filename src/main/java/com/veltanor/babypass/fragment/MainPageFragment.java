/*
 * Shows a discovery page of shops in a WebView, together with a native city picker. onCreateView
 * inflates the views, reads the located and the selected city names saved in SharedPreferences,
 * and opens the picker when they don't match. It then loads a signed shop-list URL for the saved
 * cityId. In the picker, getCities fetches the city list and updateCityView labels up to nine
 * buttons and highlights the current city. initCityBtn makes the buttons act as a single choice,
 * and cityBtnSure maps the chosen button back to a city, saves it and reloads both this page and
 * the course page. Page JavaScript reaches the "app" bridge to open a shop detail or the shop list
 * screen.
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
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.activity.MainActivity;
import com.veltanor.babypass.activity.UtilWebActivity;
import com.veltanor.babypass.activity.firstpage.SearchActivity;
import com.veltanor.babypass.activity.firstpage.ShopListActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.dto.CityDTO;
import com.veltanor.babypass.response.CityResponse;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.NetUtils;
import com.veltanor.babypass.util.PageChangeUtils;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

import java.util.List;

/**
 * 发现界面
 */

public class MainPageFragment extends Fragment{
    private WebView webView;

    private EditText searchText;
    private MainActivity activity;
    private Button locCity;
    /**
     * allCity1 to allCity9 match cityList indexes 0 to 8 one for one; cityBtnSure and
     * updateCityView both depend on that order.
     */
    private Button allCity1;
    private Button allCity2;
    private Button allCity3;
    private Button allCity4;
    private Button allCity5;
    private Button allCity6;
    private Button allCity7;
    private Button allCity8;
    private Button allCity9;
    private Button cityBtnSure;
    private Button btnLocation;
    private View citySelLayout;

    private boolean hasLogin;
    private int userId;
    private String publicKey;
    private String enc;
    private float latitude;
    private float longitude;
    /**
     * The located city name, loaded from preferences. updateCityView replaces it with the server's
     * spelling when one of the two names contains the other.
     */
    private String strLocCity;
    private String strSelCity;
    private Gson gson = new Gson();
    /**
     * The selected city id. It defaults to 1 when nothing is saved, and cityBtnSure changes it.
     */
    private int cityId;
    private List<CityDTO> cityList;
    /**
     * The server city entry that matched the located name, or null if none matched. cityBtnSure
     * prefers it to a made-up entry.
     */
    private CityDTO locCityData;

    public MainActivity getMainActivity() {
        return activity;
    }

    public void setMainActivity(MainActivity activity) {
        this.activity = activity;
    }

    private void initView(View rootView){
        webView = (WebView) rootView.findViewById(R.id.webview);

        allCity1 = (Button) rootView.findViewById(R.id.city1);
        allCity2 = (Button) rootView.findViewById(R.id.city2);
        allCity3 = (Button) rootView.findViewById(R.id.city3);
        allCity4 = (Button) rootView.findViewById(R.id.city4);
        allCity5 = (Button) rootView.findViewById(R.id.city5);
        allCity6 = (Button) rootView.findViewById(R.id.city6);
        allCity7 = (Button) rootView.findViewById(R.id.city7);
        allCity8 = (Button) rootView.findViewById(R.id.city8);
        allCity9 = (Button) rootView.findViewById(R.id.city9);

        searchText = (EditText) rootView.findViewById(R.id.search_text);
        // When the search box gets focus, SearchActivity opens instead of typing in place.
        // resignETFocus and onFragmentResume clear the focus so that the next tap fires the
        // listener again.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    PageChangeUtils.startActivityForResultWithParams(activity, SearchActivity.class);
                }
            }
        });
        locCity = (Button) rootView.findViewById(R.id.city_location);
        locCity.setSelected(false);
        cityBtnSure = (Button) rootView.findViewById(R.id.city_sure);
        citySelLayout = rootView.findViewById(R.id.layout_location);
        btnLocation = (Button) rootView.findViewById(R.id.btn_location);

        cityBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityBtnSure();
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(v);
            }
        });
    }

    public void resignETFocus() {
        searchText.clearFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_main, container, false);
        // initView runs before activity is assigned. That works because the listeners read the
        // activity field only when they fire.
        initView(rootView);
        activity = (MainActivity) inflater.getContext();
        strLocCity = SharedPreferencesUtils.getStringSP(activity,SharedPreferencesUtils.MS_LOC_CITY,null);
        strSelCity = SharedPreferencesUtils.getStringSP(activity,SharedPreferencesUtils.MS_SEL_CITY,null);
        locCity.setText(strLocCity);
        cityId = SharedPreferencesUtils.getIntSP(activity,SharedPreferencesUtils.MS_SEL_CITYID,1);
        // The picker opens when no city was ever chosen, or when neither name contains the other.
        // For example, located "Springfield City" with selected "Springfield" keeps it hidden,
        // while located "Shelbyville" opens it.
        if (strSelCity == null ||
                (strLocCity != null && strSelCity != null
                        && !strSelCity.contains(strLocCity) && !strLocCity.contains(strSelCity))) {
            selectCity(null);
        } else {
            citySelLayout.setVisibility(View.GONE);
        }
        updateWebview();
        return rootView;
    }

    public void onFragmentResume() {
        if(searchText!=null) searchText.clearFocus();
    }

    /**
     * The picker is shown at once, and the city buttons are filled in later, when getCities
     * returns.
     */
    public void selectCity(View v) {
        citySelLayout.setVisibility(View.VISIBLE);
        getCities();
    }

    public boolean isHasLogin() {
        return hasLogin;
    }

    /**
     * Unlike CourseFragment, the filters here are fixed local values; only the city, location,
     * user and sign come from stored state. It is skipped while activity is null, and the page
     * load is skipped while the view is not yet built.
     */
    public void updateWebview() {
        if(activity!=null) {
            hasLogin = SharedPreferencesUtils.getBoolSP(activity,SharedPreferencesUtils.MS_HASLOGIN,false);
            userId = SharedPreferencesUtils.getIntSP(activity,SharedPreferencesUtils.MS_USERID,0);
            publicKey = SharedPreferencesUtils.getStringSP(activity,SharedPreferencesUtils.MS_PUBLICKEY,null);
            String nowTime = DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss");
            String plainTextFormat = "reqTime=\"%s\"&userId=%d";
            // The sign is encrypted from the current time and the user id, so it is made anew on
            // each reload.
            String plainText = String.format(plainTextFormat, nowTime, userId);
            enc = SecurityUtils.encryptByPublicKey(plainText, activity);

            latitude = SharedPreferencesUtils.getFloatSP(activity,SharedPreferencesUtils.MS_LOC_LAT,0);
            longitude = SharedPreferencesUtils.getFloatSP(activity,SharedPreferencesUtils.MS_LOC_LONG,0);
            // A zero in either coordinate replaces both with the fallback pair.
            if (latitude == 0f || longitude == 0f) {//无定位时使用默认坐标
                longitude = 121.00321f;
                latitude = 31.21013f;
            }
            int distance = 5;
            String categoryIds = "1,2,3,4,5,6,7,8";
            String selDate = "";
            String timeStart = "08:00:00";
            String timeEnd = "22:00:00";
            int ageLow = 0;
            int ageHigh = 8;

            String urlFormat = "%s?cityId=%s&categoryIds=%s&distance=%s&date=%s&from=%s&to=%s&lat=%s&lng=%s&sign=%s&userId=%d&yearsFrom=%d&yearsTo=%d";
            String url = String.format(urlFormat, "http://www.server.example/babypass-server/shop/list", cityId, categoryIds, distance,selDate,timeStart,timeEnd, String.format("%.6f", latitude), String.format("%.6f", longitude), enc, userId,ageLow,ageHigh);
            if(webView!=null) {
                webView.addJavascriptInterface(new JsInterf(), "app");
                NetUtils.openWebPage(activity, webView, url);
            }
        }
    }

    /**
     * The request has no parameters. The progress dialog is closed on the UI thread on both
     * success and failure.
     */
    private void getCities() {
        AjaxParams params = new AjaxParams();
        BaseHttp http = new BaseHttp();
        activity.showProgressDialog();
        http.get("http://www.server.example/babypass-server/common/getCityList", params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(String strResp) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeProgressDialog();
                    }
                });
                // The body is parsed as a CityResponse. Only code 200 fills cityList and redraws
                // the buttons; any other code shows the server message as a toast.
                CityResponse response = gson.fromJson(strResp, CityResponse.class);
                if (response.getCode() == 200) {
                    citySelLayout.setVisibility(View.VISIBLE);
                    cityList = response.getData();
                    updateCityView();
                } else {
                    activity.showToast(response.getMsg());
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeProgressDialog();
                    }
                });
                activity.showToast(strMsg);
            }
        });
    }

    /**
     * Requires cityList to be non-null. It reads the located name again from preferences, so a
     * name replaced on an earlier pass does not affect this matching.
     */
    private void updateCityView() {
        int cnt = cityList.size();
        String strLocCity = SharedPreferencesUtils.getStringSP(activity,SharedPreferencesUtils.MS_LOC_CITY,null);
        CityDTO city;
        for (int i=0;i<cnt;i++) {
            city = cityList.get(i);
            // Names match when either one contains the other. If several cities match, the last
            // one wins, both for the label and for locCityData.
            if (city != null && strLocCity != null && city.getName() != null
                    && (city.getName().contains(strLocCity) || strLocCity.contains(city.getName()))) {
                locCity.setText(city.getName());
                locCity.setSelected(false);
                this.strLocCity = city.getName();
                locCityData = city;
            }
            // Highlights the button at the same index as the saved cityId. A match at index 9 or
            // beyond falls back to highlighting the first button.
            if (city.getId() == cityId) {
                switch (i) {
                    case 0:
                        allCity1.setSelected(true);
                        allCity1.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 1:
                        allCity2.setSelected(true);
                        allCity2.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 2:
                        allCity3.setSelected(true);
                        allCity3.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 3:
                        allCity4.setSelected(true);
                        allCity4.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 4:
                        allCity5.setSelected(true);
                        allCity5.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 5:
                        allCity6.setSelected(true);
                        allCity6.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 6:
                        allCity7.setSelected(true);
                        allCity7.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 7:
                        allCity8.setSelected(true);
                        allCity8.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    case 8:
                        allCity9.setSelected(true);
                        allCity9.setTextColor(activity.getResources().getColor(R.color.maintabred));
                        break;
                    default:
                        allCity1.setSelected(true);
                        allCity1.setTextColor(activity.getResources().getColor(R.color.maintabred));
                }
            }
        }

        // The located-city button gets the same single-choice listener as the list buttons, so it
        // can be picked too.
        initCityBtn(locCity, this.strLocCity);
        // An empty list changes no buttons. A single city only labels the first button and hides
        // the second.
        if (cnt == 1) {
            allCity1.setText(cityList.get(0).getName());
            allCity2.setVisibility(View.INVISIBLE);
        } else if (cnt > 1) {
            // The cases deliberately fall through. With 5 cities, entry starts at case 5 and
            // labels buttons 5, 4 and 3, and the two lines after the switch label buttons 2 and 1.
            // Cities beyond the ninth get no button.
            switch (Math.min(cnt, 9)) {
                case 9:
                    initCityBtn(allCity9, cityList.get(8).getName());
                case 8:
                    initCityBtn(allCity8, cityList.get(7).getName());
                case 7:
                    initCityBtn(allCity7, cityList.get(6).getName());
                case 6:
                    initCityBtn(allCity6, cityList.get(5).getName());
                case 5:
                    initCityBtn(allCity5, cityList.get(4).getName());
                case 4:
                    initCityBtn(allCity4, cityList.get(3).getName());
                case 3:
                    initCityBtn(allCity3, cityList.get(2).getName());
            }
            initCityBtn(allCity2, cityList.get(1).getName());
            initCityBtn(allCity1, cityList.get(0).getName());
        }
    }

    /**
     * Sets the label, makes the button visible and attaches a click handler. The handler turns
     * every city button, the located one included, to the cancel colour and unselected, then marks
     * only the clicked one, so at most one is ever selected.
     */
    public void initCityBtn(Button btn, String name) {
        btn.setText(name);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locCity.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                locCity.setSelected(false);

                allCity1.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity1.setSelected(false);
                allCity2.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity2.setSelected(false);
                allCity3.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity3.setSelected(false);
                allCity4.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity4.setSelected(false);
                allCity5.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity5.setSelected(false);
                allCity6.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity6.setSelected(false);
                allCity7.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity7.setSelected(false);
                allCity8.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity8.setSelected(false);
                allCity9.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
                allCity9.setSelected(false);

                Button thisBtn = (Button) v;
                thisBtn.setTextColor(activity.getResources().getColor(R.color.maintabred));
                v.setSelected(true);
            }
        });
    }

    /**
     * Reads which button is selected, checking the located city first and then buttons 1 to 9 in
     * order. Button n maps to cityList index n-1. If nothing is selected, it only hides the picker
     * and changes no saved state.
     */
    public void cityBtnSure() {
        CityDTO city = null;
        if (locCity.isSelected()) {
            if (locCityData != null) {
                city = locCityData;
            } else {
                // With no matching server entry, a city is built from the located name with id 0,
                // and that id is saved and sent as cityId.
                city = new CityDTO();
                city.setId(0);
                city.setName(strLocCity);
            }
        } else if (allCity1.isSelected()) {
            city = cityList.get(0);
        } else if (allCity2.isSelected()) {
            city = cityList.get(1);
        } else if (allCity3.isSelected()) {
            city = cityList.get(2);
        } else if (allCity4.isSelected()) {
            city = cityList.get(3);
        } else if (allCity5.isSelected()) {
            city = cityList.get(4);
        } else if (allCity6.isSelected()) {
            city = cityList.get(5);
        } else if (allCity7.isSelected()) {
            city = cityList.get(6);
        } else if (allCity8.isSelected()) {
            city = cityList.get(7);
        } else if (allCity9.isSelected()) {
            city = cityList.get(8);
        }
        locCity.setTextColor(activity.getResources().getColor(R.color.dialogtextcancel));
        if (city == null) {
            citySelLayout.setVisibility(View.GONE);
            return;
        }

        // The new name and id are saved before the reload, so updateWebview and CourseFragment,
        // which reads MS_SEL_CITYID from preferences, both pick up the change.
        strSelCity = city.getName();
        cityId = city.getId();

        SharedPreferencesUtils.putIntSP(activity,SharedPreferencesUtils.MS_SEL_CITYID,cityId);
        SharedPreferencesUtils.putStringSP(activity,SharedPreferencesUtils.MS_SEL_CITY, strSelCity);

        updateWebview();

        btnLocation.setText(strSelCity);
        citySelLayout.setVisibility(View.GONE);
        // Reloads the course page too, so both pages show the new city.
        activity.getCourseFragment().updateWebview();
    }

    final class JsInterf {//JS接口

        /**
         * Called by page JavaScript as app.goShopDetail(id, name). It opens UtilWebActivity titled
         * with the shop name, at the shop path plus the id.
         */
        @JavascriptInterface
        public void goShopDetail(String shopId,String shopName) {
            Intent utilActivityIntent = new Intent();
            utilActivityIntent.setClass(activity,UtilWebActivity.class);
            utilActivityIntent.putExtra("title",shopName);
            utilActivityIntent.putExtra("url","http://www.server.example/babypass-server/shop/"+shopId);
            startActivity(utilActivityIntent);
        }


        /**
         * Called by page JavaScript with every value as a string. The numeric ones are parsed
         * here, so a non-numeric yearsFrom, yearsTo, distance, cityId, sortType, latitude or
         * longitude throws NumberFormatException. keyword and the other arguments are not
         * forwarded.
         */
        @JavascriptInterface
        public void goShopList(String cityId, String categoryIds, String distance, String date, String timeStart, String timeEnd, String latitude, String longitude, String yearsFrom, String yearsTo, String keyword, String sortType) {
            Intent shopListActivityIntent = new Intent();
            shopListActivityIntent.setClass(activity, ShopListActivity.class);
            shopListActivityIntent.putExtra("category",categoryIds);
            shopListActivityIntent.putExtra("selDate",date);
            shopListActivityIntent.putExtra("timeStart",timeStart);
            shopListActivityIntent.putExtra("timeEnd",timeEnd);
            shopListActivityIntent.putExtra("ageLow", Integer.parseInt(yearsFrom));
            shopListActivityIntent.putExtra("ageHigh", Integer.parseInt(yearsTo));
            shopListActivityIntent.putExtra("distance", Integer.parseInt(distance));
            shopListActivityIntent.putExtra("cityId", Integer.parseInt(cityId));
            shopListActivityIntent.putExtra("latitude", Float.parseFloat(latitude));
            shopListActivityIntent.putExtra("longitude", Float.parseFloat(longitude));
            shopListActivityIntent.putExtra("sortType", Integer.parseInt(sortType));
            shopListActivityIntent.putExtra("preActivity", "MainActivity");

            // Started through the activity with request code 0, so MainActivity receives the
            // result; preActivity tells ShopListActivity where it was opened from.
            MainPageFragment.this.activity.startActivityForResult(shopListActivityIntent,0);
        }
    }
}
