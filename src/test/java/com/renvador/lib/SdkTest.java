/*
 * Checks SdkManager, the bridge between the game and a channel SDK. GetSDKInfo answers string
 * queries. Invoke and ExInvoke take (op id, method name, JSON params, callback pointer) and answer
 * through nativeOnSDKCallBack (op id, method name, callback, success, result JSON). Some methods
 * answer at once. Buy waits for the payment activity's result, and ShowUserCenter waits for the
 * SDK's certification listener.
 */
package com.renvador.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.entity.PayOrder;

import com.obteria.sdk.Wan3456;
import com.obteria.sdk.activity.CertificationActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Role and server fields without the surrounding braces, so the CS payload and the order JSON
     * can both append their own fields.
     */
    private static final String ROLE = "\"plat_user_id\":\"u1\",\"plat_user_name\":\"n\",\"server_id\":\"s1\",\"server_name\":\"S\","
            + "\"role_id\":\"r1\",\"role_name\":\"R\"";
    /**
     * A complete role payload with level, total pay and VIP fields, passed to CSLogin.
     */
    private static final String CS = "{" + ROLE + ",\"role_level\":3,\"total_pay_mony\":0,\"vip_level\":1,\"param_json\":\"{}\"}";

    /**
     * The most recent SDK callback, or null if there is none.
     */
    private static Object[] lastCallBack() {
        List<Object[]> calls = NativeCalls.of("nativeOnSDKCallBack");
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void sdkInfoIsTakenFromTheAdapterAtRegistration() {
        Host.start();
        assertEquals("true", SdkManager.GetSDKInfo("HasPaySystem"));
        assertEquals("false", SdkManager.GetSDKInfo("HasUserSystem"));
        assertEquals("obteria", SdkManager.GetSDKInfo("SDKName"));
        // Values come back as strings; an unknown key gives "" rather than null.
        assertEquals("", SdkManager.GetSDKInfo("NoSuchInfo"));
    }

    @Test
    public void initAnswersAtOnce() {
        Host.start();
        SdkManager.Invoke(1, "Init", "{}", 11L);
        Host.idle();
        // The trailing empty element after "true" is an empty result JSON string.
        assertEquals("[1, Init, 11, true, ]", Arrays.toString(lastCallBack()));
    }

    @Test
    public void buyOpensThePaymentScreenAndAnswersWhenItCloses() throws Exception {
        MainActivity activity = Host.start();
        String order = "{" + ROLE + ",\"exchange\":10,\"amount\":60,\"total_price\":6,\"product_type\":\"gem\",\"product_name\":\"60 gems\"";
        ShadowActivity shadow = shadowOf(activity);

        SdkManager.Invoke(2, "Buy", order + "}", 22L);
        Host.idle();
        // An order without mid_order is refused at once with false, and no payment screen is
        // opened.
        assertEquals("[2, Buy, 22, false, ]", Arrays.toString(lastCallBack()));
        assertNull(shadow.getNextStartedActivity());

        SdkManager.Invoke(3, "Buy", order + ",\"mid_order\":\"m-1\"}", 33L);
        Host.idle();
        // With mid_order present there is no answer yet; the count stays at the one refusal from
        // op 2.
        assertEquals(1, NativeCalls.of("nativeOnSDKCallBack").size());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        PayOrder sent = (PayOrder) started.intent.getSerializableExtra(PayActivity.EXTRA_ORDER);
        // The mid_order value travels inside the PayOrder passed to the payment activity.
        assertEquals("m-1", sent.midOrder);

        // Closing the payment screen with RESULT_CANCELED answers op 3 with false.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals("[3, Buy, 33, false, ]", Arrays.toString(lastCallBack()));
        assertEquals(2, NativeCalls.of("nativeOnSDKCallBack").size());
    }

    @Test
    public void userCenterIsCompletedByTheCertificationResult() throws Exception {
        MainActivity activity = Host.start();
        SdkManager.Invoke(1, "Init", "{}", 11L);
        // Init comes first; ShowUserCenter opens the certification screen and stays unanswered, so
        // only Init's call is recorded.
        SdkManager.Invoke(4, "ShowUserCenter", "{}", 44L);
        Host.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, NativeCalls.of("nativeOnSDKCallBack").size());

        // The listener reporting status 1 completes op 4 with true and identify_status 1 in the
        // result JSON.
        Wan3456.userListener.onCertification(1);
        Host.idle();
        Object[] call = lastCallBack();
        assertEquals("[4, ShowUserCenter, 44, true]", Arrays.toString(Arrays.copyOf(call, 4)));
        assertEquals(1, new JSONObject((String) call[4]).getInt("identify_status"));
    }

    @Test
    public void partsTheChannelLacksAnswerAtOnce() throws Exception {
        Host.start();
        // CSLogin and ExInvoke answer false at once and Exit answers with exit_status
        // "show_dialog"; CSLogout (op 8) records nothing, which is why the count is three.
        SdkManager.Invoke(5, "CSLogin", CS, 55L);
        SdkManager.ExInvoke(6, "Anything", "{}", 66L);
        SdkManager.Invoke(7, "Exit", "{}", 77L);
        SdkManager.Invoke(8, "CSLogout", "{}", 88L);
        Host.idle();
        List<Object[]> calls = NativeCalls.of("nativeOnSDKCallBack");
        assertEquals(3, calls.size());
        assertEquals("[5, CSLogin, 55, false, ]", Arrays.toString(calls.get(0)));
        assertEquals("[6, Anything, 66, false, ]", Arrays.toString(calls.get(1)));
        assertEquals("show_dialog", new JSONObject((String) calls.get(2)[4]).getString("exit_status"));
    }
}
