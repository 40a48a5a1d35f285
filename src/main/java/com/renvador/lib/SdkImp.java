/*
 * Connects the game's SDK bridge to this channel. Each bridge call lands on one method, which
 * either answers at once through its callback item and returns true, or stores the item under a
 * method name, returns false and answers later through SdkManager.SdkCallBackCtrl. Buy and
 * ShowUserCenter are the deferred calls. Buy starts PayActivity for a result, and onActivityResult
 * turns that result into the Buy answer. ShowUserCenter opens the certification screen, whose
 * result reaches the game through the listener that Init installs, so Init runs before it.
 */
package com.renvador.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.obvifen.sdk.login.stats.EventTracker;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.entity.PayOrder;

import com.obteria.sdk.Wan3456;
import com.obteria.sdk.activity.CertificationActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The channel's adapter: payment through cn.obvifen.sdk, the user center as the real-name
 * certification screen of com.obteria.sdk, statistics through the pay SDK's event tracker. The
 * channel has no login, customer-service or mid-order part. Name, version, app id and key are the
 * manifest's meta-data.
 */
public class SdkImp implements SdkBase {
	/**
	 * Request code that lets onActivityResult tell the payment result apart from other results the
	 * game activity receives.
	 */
	private static final int REQUEST_PAY = 0x3456;
	/**
	 * The game activity: it starts the SDK screens and is the context for manifest meta-data and
	 * statistics.
	 */
	private Cocos2dxActivity m_activity = null;

	/**
	 * The result of a certification: identify_status as the channel's server gave it.
	 */
	public static class SdkCallRet_Certification extends SdkCallRetBase {
		public SdkCallRet_Certification(int identify_status) {
			// The status goes into the result's parameter map, and the game reads it back as the
			// identify_status field of the callback JSON.
			m_map_params.put("identify_status", identify_status);
		}
	}

	public SdkImp(Cocos2dxActivity activity) {
		m_activity = activity;
	}

	private String GetMetaData(String name) {
		try {
			// A missing key gives null and so "". Any failure, such as a manifest without a
			// meta-data block, which leaves metaData null, is printed and also gives "", so
			// callers never get null.
			String value = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
			return value == null ? "" : value;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String GetPlatformSubID() { return ""; }
	public String GetSDKName() { return GetMetaData("SDK_NAME"); }
	public String GetSDKVersion() { return GetMetaData("SDK_VERSION"); }
	public String GetAppID() { return GetMetaData("SDK_APPID"); }
	public String GetAppKey() { return GetMetaData("SDK_APPKEY"); }
	public String GetStartImagePath() { return ""; }
	public String GetLoginImagePath() { return ""; }
	public String GetLogoImagePath() { return ""; }
	public String Get3rdUserInfoUrl() { return ""; }
	public String Get3rdUserLoginUrl() { return ""; }
	public String GetMidOrderParams() { return ""; }
	public String GetUrlParamsForUpdate() { return ""; }
	public boolean IsSupport() { return true; }
	public boolean HasUserSystem() { return false; }
	public boolean IsEnable3rdUserSystem() { return false; }
	public boolean HasUserCenter() { return true; }
	public boolean HasPaySystem() { return true; }
	public boolean HasStaticsSystem() { return true; }
	public boolean IsUseMidOrder() { return false; }

	/**
	 * Only installs the certification listener; the JSON and the callback item are not read, and
	 * true answers Init at once.
	 */
	public boolean Init(String jsonstr, SdkCallBackInfoItem call_back_item) {
		Wan3456.userListener = new Wan3456.UserListener() {
			@Override
			public void onCertification(int identify_status) {
				// Answers the item that ShowUserCenter stored under that name, with success true
				// and identify_status as the payload.
				SdkManager.SdkCallBackCtrl.SdkCallBackWithMethodName("ShowUserCenter", true, new SdkCallRet_Certification(identify_status));
			}
		};
		return true;
	}

	/** The channel has no such part: answers at once with false. */
	private boolean Unsupported(SdkCallBackInfoItem call_back_item) {
		// invoke_ret false tells the game the feature is missing, and true ends the call at once
		// with nothing stored for later.
		call_back_item.invoke_ret = false;
		return true;
	}

	public boolean ShowUserLoginPanel(String jsonstr, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean ShowUserCenter(String jsonstr, SdkCallBackInfoItem call_back_item) {
		// The item is stored before the screen starts, because the certification listener finds it
		// by the name ShowUserCenter; returning false leaves the answer to that later callback.
		SdkManager.SdkCallBackCtrl.AddCallBackItem("ShowUserCenter", call_back_item);
		m_activity.startActivity(new Intent(m_activity, CertificationActivity.class));
		return false;
	}

	public boolean Buy(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int exchange, int amount, int total_price, String product_type, String product_name, String mid_order, String param_json, SdkCallBackInfoItem call_back_item) {
		// Stored under "Buy" so that onActivityResult can answer it. Of the many arguments, only
		// product name, amount, total price and mid order are passed on, and PayOrder keeps only
		// amount and mid order.
		SdkManager.SdkCallBackCtrl.AddCallBackItem("Buy", call_back_item);
		Intent intent = new Intent(m_activity, PayActivity.class);
		intent.putExtra(PayActivity.EXTRA_ORDER, new PayOrder(product_name, amount, total_price, mid_order));
		// REQUEST_PAY ties PayActivity's RESULT_OK or RESULT_CANCELED back to onActivityResult,
		// once the game activity forwards its result here.
		m_activity.startActivityForResult(intent, REQUEST_PAY);
		return false;
	}

	public boolean InvokeStatics(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, String param_json, SdkCallBackInfoItem call_back_item) {
		// Each call logs one event: category role, action the role id, label the level; role r at
		// level 12 logs "role,r,12".
		EventTracker.track(m_activity, "role", role_id, String.valueOf(role_level));
		return true;
	}

	public boolean GetWechatInfo(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, String qr_code_save_path, String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean ISShowCS(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean ShowCS(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean IsShowCSSVIP(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean ShowCSSVIP(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean CSLogin(String plat_user_id, String plat_user_name, String server_id, String server_name, String role_id, String role_name, int role_level, int total_pay_mony, int vip_level, String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	public boolean CSLogout() {
		return false;
	}

	public boolean HasUnreadCSMsg(String param_json, SdkCallBackInfoItem call_back_item) {
		return Unsupported(call_back_item);
	}

	/** The channel has no exit dialog of its own, so the game shows its own. */
	public boolean Exit(String param_json, SdkCallBackInfoItem call_back_item) {
		// The answer is set on the item itself, and true delivers it at once, as Unsupported does.
		call_back_item.call_back_ret_json = new SdkCallRet_Exit(SdkCallRet_Exit.SCRE_SHOW_DIALOG);
		return true;
	}

	public boolean ExInvoke(String method_name, String param_json, SdkCallBackInfoItem call_back_item) {
		// Every extra method name, whatever it is, is answered as unsupported.
		return Unsupported(call_back_item);
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == REQUEST_PAY) {
			// Only RESULT_OK counts as paid; leaving the payment screen any other way reports
			// false. No payload is sent either way.
			SdkManager.SdkCallBackCtrl.SdkCallBackWithMethodName("Buy", resultCode == Activity.RESULT_OK, null);
		}
	}

	/**
	 * The channel does nothing on any activity lifecycle event.
	 */
	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void onDestroy() {}
	public void onRestart() {}
	public void onNewIntent(Intent intent) {}
}
