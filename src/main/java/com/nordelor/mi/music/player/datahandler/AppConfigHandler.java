/*
 * Runs off the main thread to fetch a JSON config from a URL. It copies the app, ad, notification,
 * Admob and more-apps fields into shared preferences, each under a fixed key. Back on the main
 * thread it sets up a notification alarm when the stored STATUS is 1. Every field is parsed in
 * order inside one try block. A missing key or wrong type stops parsing at that point: values
 * already written stay, and later keys keep whatever an earlier run stored. The activity and URL
 * are static, so they are shared by all instances.
 */
package com.nordelor.mi.music.player.datahandler;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.nordelor.mi.music.player.notification.AlarmNoti;
import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigHandler extends AsyncTask<Void, Void, Void> {
    /**
     * Each constructor call overwrites both fields. A task reads them only as it runs, so it uses
     * whichever activity and URL were set last.
     */
    public static Activity mActivity;
    public static String mUrl;

    public AppConfigHandler(Activity activity, String url){
        mActivity = activity;
        mUrl = url;

        // The field initializer runs before the constructor body, so the list already exists here.
        // Each name serves as both a key inside Admob.AD_UNIT and the preference key its value is
        // stored under.
        arrayListParamAdUnit.add("MiMusic_Full_Start");
        arrayListParamAdUnit.add("MiMusic_Full_Exit");

    }

    ArrayList<String> arrayListParamAdUnit = new ArrayList<>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        Log.e(ConstantsApp.TAG, "TimeStart");
        UrlJsonHandler httpHandler = new UrlJsonHandler();

        // Making a request to url and getting response
        String jsonStr = httpHandler.makeServiceCall(mUrl);

        Log.e(ConstantsApp.TAG, "Response from url: " + jsonStr);

        // A null response skips parsing entirely, leaving every stored preference as it was.
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                //APP CONFIG
                JSONObject getAppConfig = jsonObj.getJSONObject("AppConfig");
                String APP_NAME = getAppConfig.getString("APP_NAME");
                SharedPreferencesApp.setString(mActivity, "APP_NAME", APP_NAME);

                String PKG_NAME = getAppConfig.getString("PKG_NAME");
                SharedPreferencesApp.setString(mActivity, "PKG_NAME", PKG_NAME);

                // org.json's getInt also accepts a numeric string such as "3", but throws for
                // non-numeric text.
                int VER_CODE = getAppConfig.getInt("VER_CODE");
                SharedPreferencesApp.setInt(mActivity, "VER_CODE", VER_CODE);

                String VER_NAME = getAppConfig.getString("VER_NAME");
                SharedPreferencesApp.setString(mActivity, "VER_NAME", VER_NAME);

                int COMPULSORY = getAppConfig.getInt("COMPULSORY");
                SharedPreferencesApp.setInt(mActivity, "COMPULSORY", COMPULSORY);

                //ADS_CONFIG
                int ADS_ENABLE = getAppConfig.getInt("ADS_ENABLE");
                SharedPreferencesApp.setInt(mActivity, "ADS_ENABLE", ADS_ENABLE);


                int ADS_TYPE = getAppConfig.getInt("ADS_TYPE");
                SharedPreferencesApp.setInt(mActivity, "ADS_TYPE", ADS_TYPE);

                // These values are all read before any of them is stored. If ABOUT3 is missing,
                // none of FIRST_SHOW, NEXT_SHOW or ABOUT1–3 is written.
                int FIRST_SHOW = getAppConfig.getInt("FIRST_SHOW");
                int NEXT_SHOW = getAppConfig.getInt("NEXT_SHOW");

                String ABOUT1 = getAppConfig.getString("ABOUT1");
                String ABOUT2 = getAppConfig.getString("ABOUT2");
                String ABOUT3 = getAppConfig.getString("ABOUT3");

                SharedPreferencesApp.setInt(mActivity, "FIRST_SHOW", FIRST_SHOW);
                SharedPreferencesApp.setInt(mActivity, "NEXT_SHOW", NEXT_SHOW);
                SharedPreferencesApp.setString(mActivity, "ABOUT1", ABOUT1);
                SharedPreferencesApp.setString(mActivity, "ABOUT2", ABOUT2);
                SharedPreferencesApp.setString(mActivity, "ABOUT3", ABOUT3);

                //NOTIFICATION
                JSONObject getNotiInfo = jsonObj.getJSONObject("NotiInfo");
                // STATUS is stored only after HOUR, MINUTE, TITLE and CONTENT have all been read.
                // HOUR and MINUTE stay strings as sent.
                int STATUS = getNotiInfo.getInt("STATUS");

                String HOUR = getNotiInfo.getString("HOUR");
                String MINUTE = getNotiInfo.getString("MINUTE");
                String TITLE = getNotiInfo.getString("TITLE");
                String CONTENT = getNotiInfo.getString("CONTENT");

                SharedPreferencesApp.setInt(mActivity, "STATUS", STATUS);

                SharedPreferencesApp.setString(mActivity, "HOUR", HOUR);
                SharedPreferencesApp.setString(mActivity, "MINUTE", MINUTE);
                SharedPreferencesApp.setString(mActivity, "TITLE", TITLE);
                SharedPreferencesApp.setString(mActivity, "CONTENT", CONTENT);
                //ADMOB
                JSONObject Admob = jsonObj.getJSONObject("Admob");

                String ADMOB_APP_ID = Admob.getString("APP_ID");
                SharedPreferencesApp.setString(mActivity, "ADMOB_APP_ID", ADMOB_APP_ID);

                JSONObject AD_UNIT_ADMOB = Admob.getJSONObject("AD_UNIT");

                // For example, the AD_UNIT value under "MiMusic_Full_Start" is saved under the
                // preference key "MiMusic_Full_Start".
                for(int i=0; i<arrayListParamAdUnit.size(); i++){
                    String Ads_ID = AD_UNIT_ADMOB.getString(arrayListParamAdUnit.get(i));
                    SharedPreferencesApp.setString(mActivity, arrayListParamAdUnit.get(i), Ads_ID);
                }

                //APPMORE
                JSONArray AppMoreInfo = jsonObj.getJSONArray("AppMoreInfo");

                // Stores only the first entry for which isInstalled is false, then breaks. With
                // entries A (installed), B and C, B's fields are saved under the fixed APPMORE
                // keys and C is never read. If every entry is installed, nothing is written and
                // the previous values remain.
                for (int i = 0; i < AppMoreInfo.length(); i++) {
                    JSONObject AppMore = AppMoreInfo.getJSONObject(i);
                    // PKG_NAME is read for every entry, so a skipped entry that lacks it still
                    // aborts the loop.
                    String APPMORE_PKG_NAME = AppMore.getString("PKG_NAME");

                    if(!UtilityApp.isInstalled(APPMORE_PKG_NAME, mActivity)){
                        String APPMORE_NAME = AppMore.getString("APPMORE_NAME");
                        String URL_ICON = AppMore.getString("URL_ICON");
                        String URL_COVER = AppMore.getString("URL_COVER");
                        String SHORT_DES = AppMore.getString("SHORT_DES");
                        String DOWNLOAD = AppMore.getString("DOWNLOAD");
                        String RATING = AppMore.getString("RATING");
                        String SIZE = AppMore.getString("SIZE");

                        SharedPreferencesApp.setString(mActivity, "APPMORE_PKG_NAME", APPMORE_PKG_NAME);
                        SharedPreferencesApp.setString(mActivity, "APPMORE_NAME", APPMORE_NAME);
                        SharedPreferencesApp.setString(mActivity, "URL_ICON", URL_ICON);
                        SharedPreferencesApp.setString(mActivity, "URL_COVER", URL_COVER);
                        SharedPreferencesApp.setString(mActivity, "SHORT_DES", SHORT_DES);
                        SharedPreferencesApp.setString(mActivity, "DOWNLOAD", DOWNLOAD);
                        SharedPreferencesApp.setString(mActivity, "RATING", RATING);
                        SharedPreferencesApp.setString(mActivity, "SIZE", SIZE);
                        break;
                    }

                }


            } catch (final JSONException e) {
                Log.e(ConstantsApp.TAG, "Json parsing error: " + e.getMessage());

            }
        } else {
            Log.e(ConstantsApp.TAG, "Couldn't get json from server.");

        }

        // Nothing is returned; results reach the rest of the app only through shared preferences.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.e(ConstantsApp.TAG, "TimeFinish");


        try {
            // STATUS is read back from preferences with a default of 0, not taken from this run's
            // JSON. After a failed fetch, the value from an earlier run decides, or 0 if none was
            // ever stored.
            if(SharedPreferencesApp.getInt(mActivity,"STATUS",0) == 1){
                AlarmNoti.setAlarmNotification(mActivity);

            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
