/*
 * Contract for a platform SDK adapter: the game queries descriptive values and capability flags,
 * calls login, payment, statistics, customer-service and exit features, and forwards Activity
 * lifecycle events. Request methods take parameters, often as a JSON string, plus an
 * SdkCallBackInfoItem holding the native callback handle, and return a boolean. Results are packed
 * into an SdkCallRetBase subclass whose map is serialized by ToJsonStr. Classes nested in an
 * interface are implicitly public static, so they are created without any SdkBase instance.
 */
package com.renvador.lib;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface SdkBase {
	public class SdkCallRetBase {
		
		/**
		 * Filled by subclass constructors; as a HashMap it fixes no key order in the JSON output.
		 */
		protected Map<String, Object> m_map_params = null;
		
		public SdkCallRetBase() {
			m_map_params = new HashMap<String, Object>();
		}
		
		public String ToJsonStr() {
			// JSONObject wraps each value by type, e.g. SdkCallRet_UnreadCSMsg(3) serializes to
			// {"unread_num":3} with a number, not a string.
			JSONObject ret_json = new JSONObject(m_map_params);
			return ret_json.toString();
		}
	}
	
	public class SdkCallRet_UnreadCSMsg extends SdkCallRetBase {
		public SdkCallRet_UnreadCSMsg(int unread_num)
		{
			m_map_params.put("unread_num", unread_num);
		}
	}
	
	public class SdkCallRet_Exit extends SdkCallRetBase {
		/**
		 * Intended values for exit_status; the constructor does not check its argument against
		 * them.
		 */
		public static final String SCRE_CANCEL = "cancel";
		public static final String SCRE_EXIT_NOW = "exit_now";
		public static final String SCRE_SHOW_DIALOG = "show_dialog";
		public SdkCallRet_Exit(String exit_status) {
			m_map_params.put("exit_status", exit_status);
		}
	}
	
	public class SdkCallRet_WechatInfo extends SdkCallRetBase {
		/**
		 * Every field, including the two is_show flags, is stored as a string, so the JSON carries
		 * them quoted.
		 */
		public SdkCallRet_WechatInfo(String is_show_wechat, String wechat_name, String qr_code_img_path, String is_show_gift, String gift_str) {
			m_map_params.put("is_show_wechat", is_show_wechat);
			m_map_params.put("wechat_name", wechat_name);
			m_map_params.put("qr_code_img_path", qr_code_img_path);
			m_map_params.put("is_show_gift", is_show_gift);
			m_map_params.put("gift_str", gift_str);
		}
	}
	
	public class SdkCallRet_Login extends SdkCallRetBase {
		public SdkCallRet_Login(String user_name, String time, String ticket, Map<String, Object> ext_json) {
			m_map_params.put("user_name", user_name);
			m_map_params.put("time", time);
			m_map_params.put("ticket", ticket);
			// ext_json is turned into a JSON string before storing, so it appears as an escaped
			// string, e.g. "ext_json":"{\"a\":1}", not as a nested object.
			m_map_params.put("ext_json", new JSONObject(ext_json).toString());
		}
	}
	
	/**
	 * Ties one pending call to its native callback handle call_back_p. The constructor is
	 * package-private, so items are created only inside com.renvador.lib.
	 */
	public class SdkCallBackInfoItem {
		SdkCallBackInfoItem(int op_id, String method_name, long call_back_p) {
			this.op_id = op_id;
			this.method_name = method_name;
			this.call_back_p = call_back_p;			
		}	
		/**
		 * Field initializers run before the constructor body, so op_id, method_name and
		 * call_back_p end up as the constructor's arguments; invoke_ret starts true and
		 * call_back_ret_json null, both public for an adapter to set.
		 */
		public int op_id = 0;
		public String method_name = "";
		public long call_back_p = 0;
		public boolean invoke_ret = true;
		public SdkCallRetBase call_back_ret_json = null;
	}
	
	/**
	 * Descriptive getters and capability flags take no callback item and return their answer
	 * directly.
	 */
	public String GetPlatformSubID();
	public String GetSDKName();
	public String GetSDKVersion();
	public String GetAppID();
	public String GetAppKey();
	public String GetStartImagePath();
	public String GetLoginImagePath();
	public String GetLogoImagePath();
	public String Get3rdUserInfoUrl();
	public String Get3rdUserLoginUrl();
	public String GetMidOrderParams();
	public String GetUrlParamsForUpdate();	
	public boolean IsSupport();
	public boolean HasUserSystem();
	public boolean IsEnable3rdUserSystem();
	public boolean HasUserCenter();
	public boolean HasPaySystem();
	public boolean HasStaticsSystem();
	public boolean IsUseMidOrder();	
	
	/**
	 * Each request below receives the call_back_item that identifies the native callback to
	 * complete.
	 */
	public boolean Init(String jsonstr, SdkCallBackInfoItem call_back_item);	

	public boolean ShowUserLoginPanel(String jsonstr, SdkCallBackInfoItem call_back_item);
	public boolean ShowUserCenter(String jsonstr, SdkCallBackInfoItem call_back_item);
	public boolean Buy(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int exchange, int amount, int total_price, String product_type, String product_name, String mid_order, String param_json, SdkCallBackInfoItem call_back_item);
	public boolean InvokeStatics(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, String param_json, SdkCallBackInfoItem call_back_item);
	public boolean GetWechatInfo(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, String qr_code_save_path, String param_json, SdkCallBackInfoItem call_back_item);
	public boolean ISShowCS(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item);
	public boolean ShowCS(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item);
	public boolean IsShowCSSVIP(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item);
	public boolean ShowCSSVIP(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item);	
	public boolean CSLogin(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item);
	/**
	 * CSLogout is the only request method here without parameters or a callback item.
	 */
	public boolean CSLogout();
	public boolean HasUnreadCSMsg(String param_json, SdkCallBackInfoItem call_back_item);
	public boolean Exit(String param_json, SdkCallBackInfoItem call_back_item);
	/**
	 * Generic entry for features not listed above, selected by method_name.
	 */
	public boolean ExInvoke(String method_name, String param_json, SdkCallBackInfoItem call_back_item);
	
	/**
	 * Lifecycle and intent hooks matching the Activity methods of the same names.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data);
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onRestart();
	public void onNewIntent(Intent intent);
}
