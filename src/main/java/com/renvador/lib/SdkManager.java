/*
 * Connects native game code to one platform SDK, held as a SdkBase. SetSdkBase stores the activity
 * and the SDK, then copies the SDK's fixed descriptive values into a string map that GetSDKInfo
 * reads. Invoke and ExInvoke take a request from native code, move it onto the UI thread and hand
 * it to the SDK with an SdkCallBackInfoItem. The item's result goes back to native code on the GL
 * thread through nativeOnSDKCallBack, either at once when the SDK method returns true or later
 * through SdkCallBackCtrl. Activity lifecycle events are forwarded to the SDK once one is set.
 */
package com.renvador.lib;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

//sdk管理器:  管理第三方sdk的一些事情
public class SdkManager {
    /**
     * Used to reach the UI thread for SDK calls and the GL thread for results. It is set together
     * with m_sdk_base in SetSdkBase, so code that checks only m_sdk_base for null still relies on
     * this field being set.
     */
    private static Cocos2dxActivity m_activity = null;
    /**
     * The lifecycle forwarders, Invoke and ExInvoke all do nothing while this is null.
     */
    private static SdkBase m_sdk_base = null;
    /**
     * Holds a snapshot of the SDK's values as strings, filled only in InitSDKInfo, so later
     * changes inside the SDK are not reflected here. Booleans and ints go through String.valueOf:
     * true is stored as "true" and a sub id of 3 as "3".
     */
    private static HashMap <String, String> m_info_map = new HashMap<String, String>();


    // 设置sdk基类  （在各自平台中,继承sdkbase,然后设置到这里.）
    public static void SetSdkBase(Cocos2dxActivity activity, SdkBase sdk_base) {
        // Both fields are stored before InitSDKInfo runs because it reads m_sdk_base, and a null
        // sdk_base makes that read throw NullPointerException. A second call replaces the SDK and
        // overwrites every entry in the info map, since the same eighteen keys are written each
        // time.
        m_activity = activity;
        m_sdk_base = sdk_base;
        InitSDKInfo(); //初始化sdk信息
    }

    /**
     * Asks each getter once and stores its answer under a fixed key. Some keys keep the getter's
     * Get prefix (GetPlatformSubID, Get3rdUserLoginUrl, Get3rdUserInfoUrl) and others drop it
     * (SDKName, AppID), so lookups must use the exact spelling written here. A getter that returns
     * null stores null.
     */
    private static void InitSDKInfo() {
        m_info_map.put("SDKName",m_sdk_base.GetSDKName());
        m_info_map.put("SDKVersion",m_sdk_base.GetSDKVersion());
        m_info_map.put("AppID",m_sdk_base.GetAppID());
        m_info_map.put("AppKey",m_sdk_base.GetAppKey());
        m_info_map.put("GetPlatformSubID",String.valueOf(m_sdk_base.GetPlatformSubID()));
        m_info_map.put("IsSupport",String.valueOf(m_sdk_base.IsSupport()));
        m_info_map.put("StartImagePath",m_sdk_base.GetStartImagePath());
        m_info_map.put("LogoImagePath",m_sdk_base.GetLogoImagePath());
        m_info_map.put("LoginImagePath",m_sdk_base.GetLoginImagePath());
        m_info_map.put("UrlParamsForUpdate",m_sdk_base.GetUrlParamsForUpdate());
        m_info_map.put("HasUserSystem",String.valueOf(m_sdk_base.HasUserSystem()));
        m_info_map.put("IsEnable3rdUserSystem",String.valueOf(m_sdk_base.IsEnable3rdUserSystem()));
        m_info_map.put("Get3rdUserLoginUrl",m_sdk_base.Get3rdUserLoginUrl());
        m_info_map.put("Get3rdUserInfoUrl",m_sdk_base.Get3rdUserInfoUrl());
        m_info_map.put("HasUserCenter",String.valueOf(m_sdk_base.HasUserCenter()));
        m_info_map.put("HasPaySystem",String.valueOf(m_sdk_base.HasPaySystem()));
        m_info_map.put("IsUseMidOrder",String.valueOf(m_sdk_base.IsUseMidOrder()));
        m_info_map.put("HasStaticsSystem",String.valueOf(m_sdk_base.HasStaticsSystem()));
    }

    /**
     * Returns "" for any name that is not stored, which covers every name before SetSdkBase has
     * run. A stored null comes back as null, because containsKey is true for it. Keys are
     * case-sensitive: "HasPaySystem" gives "true" or "false", while "hasPaySystem" gives "".
     */
    public static String GetSDKInfo(String info_name) {
        if (!m_info_map.containsKey(info_name)) {
            return "";
        }
        return m_info_map.get(info_name);
    }

    /**
     * Like each lifecycle forwarder below, this does nothing before SetSdkBase has stored an SDK.
     * Events that arrive earlier are not replayed to the SDK later.
     */
    public static void onResume() {
        if (m_sdk_base != null) {
            m_sdk_base.onResume();
        }
    }

    public static void onPause() {
        if (m_sdk_base != null) {
            m_sdk_base.onPause();
        }
    }

    public static void onStart() {
        if (m_sdk_base != null) {
            m_sdk_base.onStart();
        }
    }

    public static void onStop() {
        if (m_sdk_base != null) {
            m_sdk_base.onStop();
        }
    }

    public static void onRestart() {
        if (m_sdk_base != null) {
            m_sdk_base.onRestart();
        }
    }

    public static void onDestroy() {
        if (m_sdk_base != null) {
            m_sdk_base.onDestroy();
        }
    }

    public static void onNewIntent(Intent data) {
        if (m_sdk_base != null) {
            m_sdk_base.onNewIntent(data);
        }
    }

    /**
     * The request code, result code and intent are passed on unchanged, with no filtering by
     * request code here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_sdk_base != null) {
            m_sdk_base.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles one request from native code. op_id, method_name and call_back travel in the item
     * and come back unchanged in nativeOnSDKCallBack, so native code can match each answer to its
     * request. With no SDK set the request is dropped and no callback is ever sent. The work is
     * posted to the UI thread, so this method returns before the SDK is called.
     */
    public static void Invoke(final int op_id,final String method_name,
                              final String param_json, final long call_back) {
        if (m_sdk_base != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The item is the only handle for the result. The SDK method can fill
                    // invoke_ret and call_back_ret_json, then either return true so the item is
                    // sent at the end of this task, or keep it and answer later.
                    SdkBase.SdkCallBackInfoItem item = new SdkBase.SdkCallBackInfoItem(op_id,method_name,call_back);
                    // This stays false for a method_name that no case matches, so such a request
                    // never gets an answer.
                    boolean is_call_back_now = false;       // 回调是否有返回，在这一帧就返回。
                    // Names are compared exactly, case included. method_name must not be null,
                    // because a switch on a null String throws NullPointerException inside this
                    // UI-thread task.
                    switch (method_name){
                        case "CSLogin":{
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            int total_pay_mony = 0;
                            int vip_level = 0;
                            String ext_param_json = "";
                            // The defaults above only make the variables definitely assigned after
                            // the try block. They are never passed on, because a parse failure
                            // clears item.invoke_ret and the SDK call is skipped. Every key below
                            // is required: getString or getInt throws JSONException when a key is
                            // missing or its value cannot be read as that type, so a param_json
                            // without "vip_level" fails here.
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                                total_pay_mony = o.getInt("total_pay_mony");
                                vip_level = o.getInt("vip_level");
                                // "param_json" here is a field nested inside the request, read as
                                // a string and passed on as ext_param_json. The outer param_json
                                // is not passed to CSLogin.
                                ext_param_json = o.getString("param_json");
                            }catch (JSONException e){
                                // On a parse failure the request fails at once: invoke_ret becomes
                                // false and is_call_back_now true, so native code is answered
                                // immediately with invoke_ret false and the SDK is never called.
                                item.invoke_ret = false;
                                is_call_back_now = true;
                                e.printStackTrace();
                            }
                            // The SDK is called only if invoke_ret is still true after parsing.
                            // Its boolean return decides whether the item is sent back at the end
                            // of this task.
                            if(item.invoke_ret){
                                is_call_back_now = m_sdk_base.CSLogin(plat_user_id,plat_user_name,server_id,server_name,
                                        role_id,role_name,role_level,total_pay_mony,vip_level,
                                        ext_param_json,item
                                );
                            }
                            break ;
                        }
                        case "CSLogout":{
                            // CSLogout gets neither param_json nor the item. When it returns true,
                            // the item is sent back as created above, with no result data from the
                            // SDK.
                            is_call_back_now = m_sdk_base.CSLogout();
                            break;
                        }
                        case "ISShowCS":{
                            // Reads the same ten keys as CSLogin and follows the same failure
                            // rule.
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            int total_pay_mony = 0;
                            int vip_level = 0;
                            String ext_param_json = "";
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                                total_pay_mony = o.getInt("total_pay_mony");
                                vip_level = o.getInt("vip_level");
                                ext_param_json = o.getString("param_json");
                            }catch (JSONException e){
                                item.invoke_ret = false;
                                is_call_back_now = true;
                                e.printStackTrace();
                            }
                            if(item.invoke_ret){
                                is_call_back_now =  m_sdk_base.ISShowCS(plat_user_id,plat_user_name,server_id,server_name, role_id,role_name,role_level,total_pay_mony,vip_level, ext_param_json,item);
                            }
                            break;
                        }
                        case "ShowCS":{
                            // Same ten keys and failure rule as CSLogin, passed on to ShowCS.
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            int total_pay_mony = 0;
                            int vip_level = 0;
                            String ext_param_json = "";
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                                total_pay_mony = o.getInt("total_pay_mony");
                                vip_level = o.getInt("vip_level");
                                ext_param_json = o.getString("param_json");
                            }catch (JSONException e){
                                item.invoke_ret = false;
                                is_call_back_now = true;
                                e.printStackTrace();
                            }
                            if(item.invoke_ret){
                                is_call_back_now = m_sdk_base.ShowCS(plat_user_id,plat_user_name,server_id,server_name,
                                        role_id,role_name,role_level,total_pay_mony,vip_level,
                                        ext_param_json,item
                                );
                            }
                            break;
                        }
                        case "IsShowCSSVIP":{
                            // Same ten keys and failure rule as CSLogin, passed on to
                            // IsShowCSSVIP.
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            int total_pay_mony = 0;
                            int vip_level = 0;
                            String ext_param_json = "";
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                                total_pay_mony = o.getInt("total_pay_mony");
                                vip_level = o.getInt("vip_level");
                                ext_param_json = o.getString("param_json");
                            }catch (JSONException e){
                                item.invoke_ret = false;
                                is_call_back_now = true;
                                e.printStackTrace();
                            }
                            if(item.invoke_ret){
                                is_call_back_now = m_sdk_base.IsShowCSSVIP(plat_user_id,plat_user_name,server_id,server_name,
                                        role_id,role_name,role_level,total_pay_mony,vip_level,
                                        ext_param_json,item
                                );
                            }
                            break;
                        }
                        case "ShowCSSVIP":{
                            // Same ten keys and failure rule as CSLogin, passed on to ShowCSSVIP.
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            int total_pay_mony = 0;
                            int vip_level = 0;
                            String ext_param_json = "";
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                                total_pay_mony = o.getInt("total_pay_mony");
                                vip_level = o.getInt("vip_level");
                                ext_param_json = o.getString("param_json");
                            }catch (JSONException e){
                                item.invoke_ret = false;
                                is_call_back_now = true;
                                e.printStackTrace();
                            }
                            if(item.invoke_ret){
                                is_call_back_now = m_sdk_base.ShowCSSVIP(plat_user_id,plat_user_name,server_id,server_name,
                                        role_id,role_name,role_level,total_pay_mony,vip_level,
                                        ext_param_json,item
                                );
                            }
                            break;
                        }
                        case "HasUnreadCSMsg":{
                            // The raw param_json is passed on without parsing here, so malformed
                            // JSON is left for the SDK to handle.
                            is_call_back_now = m_sdk_base.HasUnreadCSMsg(param_json, item);
                            break;
                        }
                        case "GetWechatInfo":{
                            // Needs the six user, server and role strings, role_level,
                            // qr_code_save_path and the nested param_json, but not total_pay_mony
                            // or vip_level. Any missing key fails the request at once.
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            String qr_code_save_path = "";
                            String ext_param_json = "";
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                                qr_code_save_path = o.getString("qr_code_save_path");
                                ext_param_json = o.getString("param_json");
                            }catch (JSONException e){
                                e.printStackTrace();
                                item.invoke_ret = false;
                                is_call_back_now = true;
                            }
                            if(item.invoke_ret) {
                                is_call_back_now = m_sdk_base.GetWechatInfo(plat_user_id,plat_user_name,server_id,server_name,
                                        role_id,role_name, role_level,qr_code_save_path,
                                        ext_param_json,item
                                );
                            }
                            break;
                        }
                        case "Init":{
                            // Like HasUnreadCSMsg, Init, Exit, ShowUserLoginPanel and
                            // ShowUserCenter get param_json unparsed and leave its format to the
                            // SDK.
                            is_call_back_now = m_sdk_base.Init(param_json,item);
                            break;
                        }
                        case "Exit":{
                            is_call_back_now = m_sdk_base.Exit(param_json,item);
                            break;
                        }
                        case "ShowUserLoginPanel":{
                            is_call_back_now = m_sdk_base.ShowUserLoginPanel(param_json,item);
                            break;
                        }
                        case "ShowUserCenter":{
                            is_call_back_now = m_sdk_base.ShowUserCenter(param_json, item);
                            break;
                        }
                        case "Buy":{
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int exchange = 0;
                            int amount = 0;
                            int total_price = 0;
                            String product_type = "";
                            String product_name = "";
                            String mid_order = "";
                            // All twelve keys are required, with exchange, amount and total_price
                            // read as integers. Unlike the cases above, the catch takes any
                            // Exception rather than only JSONException, so any failure while
                            // reading fails the request the same way.
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                exchange = o.getInt("exchange");
                                amount = o.getInt("amount");
                                total_price = o.getInt("total_price");
                                product_type = o.getString("product_type");
                                product_name = o.getString("product_name");
                                mid_order = o.getString("mid_order");
                            }catch (Exception e){
                                e.printStackTrace();
                                item.invoke_ret = false;
                                is_call_back_now = true;
                            }
                            if(item.invoke_ret) {
                                // Buy gets the parsed fields and also the whole outer param_json,
                                // not a nested field.
                                is_call_back_now = m_sdk_base.Buy(plat_user_id, plat_user_name, server_id, server_name,
                                        role_id, role_name, exchange, amount, total_price,
                                        product_type,product_name, mid_order,
                                        param_json, item
                                );
                            }
                            break;
                        }
                        case "InvokeStatics":{
                            // Needs the six user, server and role strings plus role_level. The
                            // whole param_json is passed on too, so any other keys in it reach the
                            // SDK only through that string.
                            String plat_user_id = "";
                            String plat_user_name = "";
                            String server_id = "";
                            String server_name = "";
                            String role_id = "";
                            String role_name = "";
                            int role_level = 0;
                            try{
                                JSONObject o = new JSONObject(param_json);
                                plat_user_id = o.getString("plat_user_id");
                                plat_user_name = o.getString("plat_user_name");
                                server_id = o.getString("server_id");
                                server_name = o.getString("server_name");
                                role_id = o.getString("role_id");
                                role_name = o.getString("role_name");
                                role_level = o.getInt("role_level");
                            }catch (Exception e){
                                item.invoke_ret = false;
                                is_call_back_now = true;
                                e.printStackTrace();
                            }
                            if(item.invoke_ret) {
                                is_call_back_now = m_sdk_base.InvokeStatics(plat_user_id,plat_user_name,server_id,server_name,role_id,role_name,role_level,param_json,item);
                            }
                            break;
                        }

                        default:break;
                    }


                    // Only an immediate result is sent here. When is_call_back_now is false, the
                    // item must reach DoCallBackToGLThread some other way. Within this class the
                    // only other route is SdkCallBackCtrl.SdkCallBackWithMethodName; without it,
                    // native code never hears back for this op_id.
                    if (is_call_back_now){
                        DoCallBackToGLThread(item);
                    }
                }
            });
        }
    }

    /**
     * General entry for methods outside Invoke's fixed list. The request is dropped when no SDK is
     * set.
     */
    public static void ExInvoke(final int op_id, final String method_name,
                              final String param_json, final long call_back) {
        if (m_sdk_base != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkBase.SdkCallBackInfoItem item = new SdkBase.SdkCallBackInfoItem(op_id,method_name,call_back);
                    // SdkBase.ExInvoke does its own dispatch and JSON parsing. Its return value
                    // means the same as in Invoke: true sends the item back at once.
                    if (m_sdk_base.ExInvoke(method_name,param_json,item)) {
                        DoCallBackToGLThread(item);
                    }
                }
            });
        }
    }


    /**
     * Posts the item to the GL thread, where native code is called. The item's fields are read
     * when that task runs, not when it is posted, so writes to the same item before then are what
     * native code sees.
     */
    private static void DoCallBackToGLThread(final SdkBase.SdkCallBackInfoItem item) {
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String ret_json_str = "";
                // A null call_back_ret_json is sent as an empty string rather than null.
                if(item.call_back_ret_json != null){
                    ret_json_str = item.call_back_ret_json.ToJsonStr();
                }
                nativeOnSDKCallBack(item.op_id, item.method_name, item.call_back_p, item.invoke_ret, ret_json_str);
            }
        });
    }

    /**
     * Implemented in native code and called only from DoCallBackToGLThread's GL-thread task.
     * call_back_p carries the call_back value first passed to Invoke or ExInvoke.
     */
    private static native void nativeOnSDKCallBack(int op_id, String method_name,long call_back_p, boolean invoke_ret, String ret_json_str);

    /**
     * Lets waiting items be answered later by method name rather than one by one. One
     * SdkCallBackWithMethodName call answers every item waiting under that name with the same
     * result.
     */
    public static class SdkCallBackCtrl {
        /**
         * Keys are method names as given to AddCallBackItem. A key is present only while at least
         * one item waits under it, because answering removes the whole entry.
         */
        private static HashMap<String,ArrayList<SdkBase.SdkCallBackInfoItem>> m_callback_item_map = new HashMap<String,ArrayList<SdkBase.SdkCallBackInfoItem>>();

        /**
         * The list is created for the first item under a name, and the put also covers an existing
         * list without harm. The same item added twice is kept twice and so answered twice. Adding
         * A and then B under "Buy" leaves one list, [A, B].
         */
        public static void AddCallBackItem(String method_name, SdkBase.SdkCallBackInfoItem callback_item) {
            ArrayList<SdkBase.SdkCallBackInfoItem> method_callback_item_list = m_callback_item_map.get(method_name);
            if(method_callback_item_list == null) {
                method_callback_item_list = new ArrayList<SdkBase.SdkCallBackInfoItem>();
            }
            method_callback_item_list.add(callback_item);
            m_callback_item_map.put(method_name, method_callback_item_list);
        }

        /**
         * The list is removed before the loop, so each entry is answered once. Items added under
         * the same name after this point wait for the next call. With [A, B] under "Buy", a call
         * with ret false sends two GL-thread callbacks, both with invoke_ret false, and leaves no
         * "Buy" key.
         */
        public static void SdkCallBackWithMethodName(String method_name,boolean ret, SdkBase.SdkCallRetBase callback_json){
            ArrayList<SdkBase.SdkCallBackInfoItem> method_callback_item_list =
                    m_callback_item_map.remove(method_name);

            // With nothing waiting under method_name the call does nothing. Every item answered
            // here gets the same ret and shares the same callback_json object.
            if(method_callback_item_list != null) {
                for (SdkBase.SdkCallBackInfoItem callback_item : method_callback_item_list) {
                    callback_item.invoke_ret = ret;
                    callback_item.call_back_ret_json = callback_json;
                    SdkManager.DoCallBackToGLThread(callback_item);
                }
            }
        }


    }
}
