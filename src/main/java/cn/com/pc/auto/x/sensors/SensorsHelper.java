/*
 * Wraps the Sensors Analytics SDK behind one lazily created shared instance. initSensor configures
 * auto-tracking of app clicks, starts, ends and screen views, registers an environment super
 * property, and reports an install event tagged with the download channel. The other methods
 * forward login, logout, profile writes and custom events to the SDK's shared instance, which
 * initSensor sets up.
 */
package cn.com.pc.auto.x.sensors;

import android.content.ContextWrapper;
import android.text.TextUtils;

import cn.com.pc.auto.x.AutoXApp;

import com.idlefish.flutterboost.FlutterBoost;
import com.meituan.android.walle.WalleChannelReader;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class SensorsHelper {


    private static class SensorHelperHolder {

        private static final SensorsHelper sensorHelper = new SensorsHelper();
    }

    private SensorsHelper(){

    }

    public static SensorsHelper getInstance() {
        return SensorHelperHolder.sensorHelper;
    }

    /**
     * Starts the SDK with the current Flutter activity when there is one, else with the
     * application context. isDebug only switches SDK logging, and isRelease only picks the
     * environment label.
     */
    public void initSensor(String serverConfigUrl,boolean isRelease,boolean isDebug){
        final SAConfigOptions saConfigOptions = new SAConfigOptions(serverConfigUrl);
        saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN);
        saConfigOptions.enableLog(isDebug);
        //初始化
        ContextWrapper currentActivity = FlutterBoost.instance().currentActivity();
        SensorsDataAPI.startWithConfigOptions(currentActivity == null ? AutoXApp.gContext : currentActivity, saConfigOptions);
        registerSuperProperties(isRelease);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DownloadChannel", getChannelName());
            SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Binds later events to distinctId and records the user type. The push client id is written
     * only when it is non-empty, so a missing one leaves any earlier value on the profile.
     */
    public void login(String distinctId,String userType,String cid){
        SensorsDataAPI.sharedInstance().login(distinctId);
        SensorsDataAPI.sharedInstance().profileSet("user_type", userType);
        if(cid!=null && !cid.isEmpty()){
            SensorsDataAPI.sharedInstance().profileSet("getui_cid",cid);
        }
    }

    /**
     * Set-once writes keep the first value stored for a key; an empty key or value is skipped.
     */
    public void profileSetOnce(String keyName, String value) {
        if (!TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(value)) {
            SensorsDataAPI.sharedInstance().profileSetOnce(keyName, value);
        }
    }

    /**
     * Reads the channel that Walle stores in the APK; a build with no channel reports "develop".
     */
    public String getChannelName(){
        String channelValue = WalleChannelReader.getChannel(AutoXApp.gContext);
        if(channelValue!=null && !channelValue.isEmpty()){
            return channelValue;
        }else{
            return "develop";
        }
    }

    public void logout(){
        SensorsDataAPI.sharedInstance().logout();
    }

    public void track(String eventName, JSONObject params){
        SensorsDataAPI.sharedInstance().track(eventName, params);
    }

    private void registerSuperProperties(boolean isRelease) {
        try {
            JSONObject jsonKeyValue = new JSONObject();
            // Registered as a super property, so this label is attached to every event tracked
            // afterwards.
            jsonKeyValue.put("environment_name", isRelease ? "正式" : "测试");
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonKeyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
