/*
 * Checks the real-name certification screen against a local IdCardServer. setUp starts the server
 * and points HttpUtils_2 at it through the server property; tearDown stops it and clears the
 * property. open() seeds the preferences the screen reads, runs Init and then ShowUserCenter as
 * the game does, clears the recorded native calls and builds the activity that ShowUserCenter
 * started. One test follows a successful certification to the game's callback; the other checks
 * that failures keep the form open and that leaving the screen tells the game nothing.
 */
package com.obteria.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.sdk.activity.CertificationActivity;
import com.obteria.sdk.tools.DesTool;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.server.IdCardServer;
import com.renvador.lib.Host;
import com.renvador.lib.MainActivity;
import com.renvador.lib.NativeCalls;
import com.renvador.lib.SdkManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    private IdCardServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new IdCardServer();
        // Set before any request, so that HttpUtils_2 swaps the SDK server's scheme and host for
        // the local server's.
        System.setProperty(HttpUtils_2.SERVER_PROPERTY, server.address());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that later tests in the same sandbox use URLs as given.
        System.clearProperty(HttpUtils_2.SERVER_PROPERTY);
    }

    /** Opens the screen as the game does: Init, then ShowUserCenter. */
    private CertificationActivity open(String msg) {
        MainActivity main = Host.start();
        prefs = main.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
        // clear() first drops values left by earlier tests. The test expects the screen to send
        // token tk9, to sign with app_key k1 and to show msg as its tip.
        prefs.edit().clear().putString("token", "tk9").putString("app_key", "k1").putString("identify_msg", msg).commit();
        // Init comes first so that the certification listener exists to answer callback 77.
        SdkManager.Invoke(1, "Init", "{}", 0);
        SdkManager.Invoke(2, "ShowUserCenter", "{}", 77);
        Host.idle();
        // Calls recorded during start-up are dropped, so the first recorded callback is the
        // certification's.
        NativeCalls.clear();
        return Robolectric.buildActivity(CertificationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, running queued UI work each time, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static TextView view(CertificationActivity a, int id) {
        return a.findViewById(id);
    }

    private static void fill(CertificationActivity a, String name, String num) {
        ((EditText) view(a, R.id.wan3456_login_name)).setText(name);
        ((EditText) view(a, R.id.wan3456_login_num)).setText(num);
        view(a, R.id.wan3456_certificat_sumbit).performClick();
    }

    @Test
    public void certifiesThroughServerAndTellsGame() throws Exception {
        CertificationActivity a = open("请实名");
        assertEquals("请实名", view(a, R.id.wan3456_certification_tip).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The expected width is 48% of the display width, truncated to int: a 480-pixel display
        // gives 230, from 230.4.
        assertEquals((int) (a.getWindowManager().getDefaultDisplay().getWidth() * 0.48),
                a.findViewById(R.id.wan3456_login_manual_line).getLayoutParams().width);

        // An empty name and then an empty id number are each refused with their own toast before
        // any request; only the third fill reaches the server.
        fill(a, "", "110101199001011234");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "");
        assertEquals("身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "110101199001011234");
        await(a::isFinishing);

        // Exactly one request shows that the two refused fills sent nothing.
        assertEquals(1, server.requests);
        JSONObject body = new JSONObject(server.lastBody);
        assertEquals("tk9", body.getString("token"));
        assertEquals("张三", body.getString("true_name"));
        assertEquals("110101199001011234", body.getString("id_card"));
        assertEquals("login", body.getString("type"));
        // The sign is DesTool's MD5 of the exact body text plus the stored app key, so the test
        // recomputes it from the body the server received.
        assertEquals("sign=" + DesTool.getSign(a, server.lastBody, prefs), server.lastQuery);
        Object[] call = NativeCalls.of("nativeOnSDKCallBack").get(0);
        // Only the first four arguments are compared: invoke id 2, the method name, callback id 77
        // and success true. The fifth is the JSON payload.
        assertEquals("[2, ShowUserCenter, 77, true]", Arrays.toString(Arrays.copyOf(call, 4)));
        assertEquals(1, new JSONObject((String) call[4]).getInt("identify_status"));
    }

    @Test
    public void failuresKeepFormAndReturnTellsNothing() throws Exception {
        // A null message makes the screen fall back to its default tip text.
        CertificationActivity a = open(null);
        assertEquals("根据国家规定，建议你进行实名认证", view(a, R.id.wan3456_certification_tip).getText().toString());

        // A name of one space passes the empty check, so the attempt goes on and ends in the
        // failure toast.
        fill(a, " ", "110101199001011234");
        await(() -> "实名认证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The loading dialog is closed and the form stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the connection itself fails; HttpUtils_2 reports that as
        // onFailed, and the screen shows the same toast.
        server.stop();
        // The test counts toasts instead of reading the text, because the latest toast already
        // shows the failure text.
        int shown = ShadowToast.shownToastCount();
        fill(a, "张三", "110101199001011234");
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The ignore button closes the screen; even after the queue runs, no callback has reached
        // the game.
        view(a, R.id.wan3456_certificat_ignore).performClick();
        assertTrue(a.isFinishing());
        Host.idle();
        assertTrue(NativeCalls.of("nativeOnSDKCallBack").isEmpty());
    }
}
