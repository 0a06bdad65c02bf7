/*
 * Methods marked @JavascriptInterface let script in a MyWebView drive the hosting Activity. Script
 * can open and close WebViewActivity screens, reload, switch MainActivity tabs and read or write
 * MyShare values as JSON. It can also share a link through the Umeng panel, bind a push alias
 * after login, clear web caches, show a phone popup and pick a map app for directions. All methods
 * work against the activity and web view given to the constructor. Bridge calls run off the UI
 * thread, so reloadWin and openTab post their view updates with runOnUiThread.
 */
package com.jalvilin.lshworkuser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {

    /**
     * Umeng push agent, obtained once in the constructor; loginSuccess uses it to bind the stored
     * uid as an alias.
     */
    PushAgent mPushAgent;
    private Activity mActivity;
    private MyWebView myWebView;
    private MyApplication myApp;
    /**
     * Shared by every panel ShareLink opens; it shows success, failure with the error message, or
     * cancel as a long toast.
     */
    private UMShareListener shareListener;
    private static final String APP_CACAHE_DIRNAME = "/data/data/com.jalvilin.lshworkuser/cache/webviewCache";

    public JSInterface(final Activity mActivity, final MyWebView myWebView) {
        mPushAgent = PushAgent.getInstance(mActivity);
        shareListener  = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(mActivity,"成功了",Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(mActivity,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mActivity,"取消了",Toast.LENGTH_LONG).show();

            }
        };
        this.mActivity = mActivity;
        this.myWebView = myWebView;


    }

    /**
     * Puts url and type in the extras and uses request code 1000, so the host's onActivityResult
     * can tell this launch apart.
     */
    @JavascriptInterface
    public void openWin(String url,int type) {

        Log.i("url","url == "+url);

        Intent i = new Intent(mActivity, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("type", type);
        i.putExtras(bundle);
        mActivity.startActivityForResult(i, 1000);
    }


    /**
     * State 1 sets result code 888 with an empty intent before finishing; any other state finishes
     * with whatever result was already set.
     */
    @JavascriptInterface
    public void closeWin(int state) {

        if (state==1){
            Intent intent = new Intent();
            mActivity.setResult(888, intent);
            mActivity.finish();
        }else {
            mActivity.finish();
        }



    }


   @JavascriptInterface
    public void reloadWin() {
       // WebView methods must run on the UI thread, and bridge calls arrive on a background
       // thread, hence the post.
       mActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               myWebView.reload();
           }
       });

    }

    /**
     * Expects JSON with a mobile field. The login flag and toast come before parsing, so bad data
     * still marks the user as logged in but stores no mobile and binds no alias.
     */
    @JavascriptInterface
    public void loginSuccess(String data) {

        MyShare.get(mActivity).putBoolean("FragmentFour", true);
        Toast.makeText(mActivity, "登录成功", Toast.LENGTH_LONG).show();

        try {
            JSONObject aMap = new JSONObject(data);
            String mobile = aMap.getString("mobile");

            MyShare.get(mActivity).putString("mobile", mobile);

            String uid = MyShare.get(mActivity).getString("uid");
            // The alias is added only if a uid was stored earlier; the callback only logs the
            // result.
            if (!TextUtils.isEmpty(uid)){
                mPushAgent.addAlias(uid, "LSHWORKUSER", new UTrack.ICallBack(){
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        Log.e("520it", "Push:  " + isSuccess + ":" + message);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Blanks the stored mobile and pwd values but leaves the FragmentFour flag from loginSuccess
     * as it was.
     */
    @JavascriptInterface
    public void logoutAccount() {

        MyShare.get(mActivity).putString("mobile", "");
        MyShare.get(mActivity).putString("pwd", "");
    }

    /**
     * Returns a JSON object that maps each requested key to its stored value, or an empty string
     * when keys is empty or building the JSON fails. Prefixing with "" makes every value a string;
     * if getString returned null it would become the text null.
     */
    @JavascriptInterface
    public String getKeys(String keys) {
        String keyStr = "";
        if (keys.length() > 0 || !keys.equals("")) {
            // Example: "uid,mobile" splits into two lookups and yields one object with two
            // members. A space after a comma stays part of the next key.
            if (keys.contains(",")) {
                //多个
                JSONObject aMap = new JSONObject();
                try {
                    String[] keysArray = keys.split(",");
                    for (int i = 0; i < keysArray.length; i++) {
                        String mKey = keysArray[i];
                        String aKeyStr = "" + MyShare.get(mActivity).getString(mKey);
                        aMap.put(mKey, aKeyStr);
                    }
                    keyStr = aMap.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    keyStr = "";
                }


            } else {
                //单个
                String aKeyStr = "" + MyShare.get(mActivity).getString(keys);
                JSONObject aMap = new JSONObject();
                try {
                    aMap.put(keys, aKeyStr);
                    keyStr = aMap.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    keyStr = "";
                }
            }
        }
        return keyStr;
    }

    /**
     * Example: {"a":"1","b":2} stores a="1" and b="2", because getString turns numbers into text.
     * Invalid JSON fails before the loop, so nothing is stored.
     */
    @JavascriptInterface
    public void setKeys(String keys) {

        try {
            JSONObject aMap = new JSONObject(keys);
            Iterator<String> iterator = aMap.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = aMap.getString(key);
                MyShare.get(mActivity).putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the host class is exactly MainActivity, not a subclass. Indexes 0 to 3 map to
     * the four tab container ids; for example, 2 selects frag_03_ll. initFragments runs on the
     * bridge thread, and only the bar styling is posted. Any other index is ignored.
     */
    @JavascriptInterface
    public void openTab(int index) {
        if (mActivity.getClass().getName().equals("com.jalvilin.lshworkuser.MainActivity")){
            final MainActivity activity = (MainActivity) mActivity;
            switch (index) {
                case 0:
                    activity.initFragments(R.id.frag_01_ll);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mBottomBar.selectClick(R.id.frag_01_ll);
                        }
                    });
                    break;
                case 1:
                    activity.initFragments(R.id.frag_02_ll);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mBottomBar.selectClick(R.id.frag_02_ll);
                        }
                    });
                    break;
                case 2:
                    activity.initFragments(R.id.frag_03_ll);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mBottomBar.selectClick(R.id.frag_03_ll);
                        }
                    });
                    break;
                case 3:
                    activity.initFragments(R.id.frag_04_ll);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mBottomBar.selectClick(R.id.frag_04_ll);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The popup gets the number and activity before onShow, so both are set when it appears over
     * the web view.
     */
    @JavascriptInterface
    public void callPhone(String phone) {
        ConsultationPopWindow popWindow = new ConsultationPopWindow(mActivity);
        popWindow.mPhone = phone;
        popWindow.mView = mActivity;
        popWindow.onShow(myWebView);
    }

    /**
     * Needs sharePic, shareUrl, shareTitle and shareCon. A missing field stops the share and only
     * prints the stack trace. ShareLink takes the title before the url.
     */
    @JavascriptInterface
    public void showShareBox(String string) {

        try {
            JSONObject aMap = new JSONObject(string);
            String sharePic = aMap.getString("sharePic");
            String shareUrl = aMap.getString("shareUrl");
            String shareTitle = aMap.getString("shareTitle");
            String shareCon = aMap.getString("shareCon");

            ShareLink(sharePic,shareTitle,shareUrl,shareCon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the web view databases, then the two cache directories if they exist: a fixed
     * absolute path and webviewCache under the app cache dir. The success toast appears whatever
     * was actually removed.
     */
    @JavascriptInterface
    public void  clearCache (){


        try {
            mActivity.deleteDatabase("webview.db");
            mActivity.deleteDatabase( "webviewCache.db");
        }  catch (Exception e) {
            e.printStackTrace();
        }

        File appCacheDir = new File(APP_CACAHE_DIRNAME);
        Log.e("clearCache", "appCacheDir path=" + appCacheDir.getAbsolutePath());
        File webviewCacheDir = new File( mActivity.getCacheDir().getAbsolutePath()+ "/webviewCache");
        Log.e("clearCache", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
        Toast.makeText(mActivity, "清除缓存成功", Toast.LENGTH_LONG).show();
    }

    /**
     * Depth first: children go before their directory, because File.delete removes only empty
     * directories. Failed deletes are ignored.
     */
    public void deleteFile(File file) {
        Log.i("clearCache", "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Opens a share panel limited to four targets for a web link with a thumbnail, title and
     * description; the outcome goes to shareListener.
     */
    private void ShareLink(String imageUrl,String title,String webUrl,String description) {

        UMImage thumb =  new UMImage(mActivity.getApplicationContext(), imageUrl);

        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        web.setThumb(thumb);
        web.setDescription(description);//描述
        new ShareAction(mActivity)
                .setDisplayList( SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.SMS)
                .withMedia(web)
                .setCallback(shareListener).open();
    }

    /**
     * Expects JSON with lat and lng. The bottom sheet's positions 0 and 1 start directions in the
     * first or second map app, and cancel does nothing.
     */
    @JavascriptInterface
    public void openMap(String location){


        try {
            JSONObject aMap = new JSONObject(location);
            final String lat = aMap.getString("lat");
            final String lng = aMap.getString("lng");

            List<String> strings = new ArrayList<>();
            strings.add("百度地图");
            strings.add("高德地图");
            DialogUIUtils.showBottomSheetAndCancel(mActivity, strings, "取消", new DialogUIItemListener() {
                @Override
                public void onItemClick(CharSequence text, int position) {
                    switch (position){
                        case 0:
                            setUpBaiduAPPByLoca(lat,lng);
                            break;
                        case 1:
                            setUpGaodeAppByLoca(lat,lng);
                            break;
                            default:
                                break;

                    }
                }

                @Override
                public void onBottomBtnClick() {

                }
            }).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Calls only if CALL_PHONE is already granted; otherwise it returns silently and never asks
     * for the permission.
     */
    void doCallPhone(String phone){

        Intent intent = new Intent(android.content.Intent.ACTION_CALL,Uri.parse( "tel:" + phone));
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mActivity.startActivity(intent);
    }




    /**根据经纬度打开地图*/
    void setUpBaiduAPPByLoca(String lat,String lng){
        //百度地图
        try {
            // Routes from the last stored location_latitude and location_longitude to the target.
            // Each value is URI-encoded so it cannot break the query. If the app is missing, a
            // download page opens in the browser instead.
            if (isAppInstalled("com.baidu.BaiduMap")) {
                String latitude = Uri.encode(MyShare.get(mActivity).getString("location_latitude"));
                String longitude = Uri.encode(MyShare.get(mActivity).getString("location_longitude"));
                String destLat = Uri.encode(lat);
                String destLng = Uri.encode(lng);
                Intent intent = Intent.getIntent("intent://map/direction?" + "origin=latlng:"+latitude+","+longitude+"|name:起点&" + "destination=latlng:"+destLat+","+destLng+"|name:终点&" + "mode=driving&" + "src=yourCompanyName|yourAppName" + "#Intent;" + "scheme=bdapp;" + "package=com.baidu.BaiduMap;" + "end");
                mActivity.startActivity(intent);
            } else {
                Intent aIntent = new Intent();
                aIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://downapp.baidu.com/baidumap/AndroidPhone/10.0.1.4/1/1012337a/20170726110232/baidumap_AndroidPhone_10-0-1-4_1012337a.apk?responseContentDisposition=attachment%3Bfilename%3D%22baidumap_AndroidPhone_1012337a.apk%22&responseContentType=application%2Fvnd.android.package-archive&request_id=1502260635_2317206398&type=static");
                aIntent.setData(content_url);
                mActivity.startActivity(aIntent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    void setUpGaodeAppByLoca(String lat,String lng){
        //高德地图
        try {
            // Works the same way with this app's route URI; if the app is not installed, a web
            // page opens instead.
            if (isAppInstalled("com.autonavi.minimap")) {
                String latitude = Uri.encode(MyShare.get(mActivity).getString("location_latitude"));
                String longitude = Uri.encode(MyShare.get(mActivity).getString("location_longitude"));
                String destLat = Uri.encode(lat);
                String destLng = Uri.encode(lng);

                Intent intent = Intent.getIntent("androidamap://route?sourceApplication=softname" +
                        "&slat="+latitude+"&slon="+longitude+"&sname=起点" +
                        "&dlat="+destLat+"&dlon="+destLng+"&dname=终点&dev=0&m=0&t=1");
                mActivity.startActivity(intent);
            } else {
                Intent aIntent = new Intent();
                aIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://wap.amap.com/index.html?type=C021100013014");
                aIntent.setData(content_url);
                mActivity.startActivity(aIntent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }



    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which becomes
     * false.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
