/*
 * Drives a purchase from the game's Buy call to the result the game receives. buy() must run
 * first. It starts the host, invokes Buy through SdkManager with amount 6 and mid_order M42,
 * builds PayActivity from the intent the main activity started for a result, and keeps its dialog
 * in the dialog field. The tests then click views by resource name and poll PayState.paying, which
 * stays true from an accepted confirm until the payment check answers.
 */
package cn.obvifen.sdk.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.core.PayState;
import com.alipay.AlipayChannel;
import com.renvador.lib.Host;
import com.renvador.lib.MainActivity;
import com.renvador.lib.NativeCalls;
import com.renvador.lib.SdkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private MainActivity main;
    private PayActivity pay;
    private Dialog dialog;
    private Intent started;

    /** The game buys as it does; the started PayActivity opens its dialog. */
    private void buy() {
        main = Host.start();
        // Every Buy argument is passed by name; amount 6 is what the dialog must show, and M42 is
        // the order the second test marks as paid.
        SdkManager.Invoke(7, "Buy", "{plat_user_id:u,plat_user_name:n,server_id:s,server_name:S,role_id:r,role_name:R,"
                + "exchange:10,amount:6,total_price:60,product_type:t,product_name:gems,mid_order:M42}", 99L);
        // The Invoke call's work runs only when the queue is idled, so the started intent can be
        // read only after this.
        Host.idle();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() runs onCreate, which reads the order and shows the ChargeDialog, so the latest
        // dialog is the payment one.
        pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        dialog = ShadowDialog.getLatestDialog();
    }

    private void click(String name) {
        dialog.findViewById(ResUtil.getId(pay, name)).performClick();
    }

    private void awaitAnswer() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, running queued UI work each time so the
        // main-thread answer can land and clear the flag. It returns quietly on timeout and leaves
        // the failure to the asserts.
        for (int i = 0; i < 500 && PayState.paying; i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    @Test
    public void confirmUnpaidKeepsDialogAndAmountShows() throws Exception {
        buy();
        // This click counts as the accepted click that the next confirm's 1.5 s window is measured
        // from.
        click("obvifen_pay_chargemoney");
        assertEquals("6", ((TextView) dialog.findViewById(ResUtil.getId(pay, "obvifen_pay_chargemoney"))).getText().toString());

        click("obvifen_paydetail_confirm"); // within 1.5 s of the last accepted click: ignored
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(PayState.paying);

        // After the full 1.5 s the confirm is accepted: a loading dialog opens above the payment
        // dialog and the charge event is logged.
        Thread.sleep(1500);
        click("obvifen_paydetail_confirm");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, loading);
        assertTrue(loading.isShowing());
        assertTrue(PayState.paying);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventTracker");
        assertEquals("charge,open,alipay", logs.get(logs.size() - 1).msg);

        // A confirm while a payment is being checked is ignored: no further dialog appears.
        click("obvifen_paydetail_confirm");
        assertSame(loading, ShadowDialog.getLatestDialog());

        // With M42 unpaid, the answer closes the loading dialog, keeps PayActivity and its dialog
        // open for another try, and shows a toast.
        awaitAnswer();
        assertFalse(PayState.paying);
        assertFalse(loading.isShowing());
        assertFalse(pay.isFinishing());
        assertTrue(dialog.isShowing());
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderFinishesAndBuyReportsTrue() throws Exception {
        buy();
        // Marking M42 as paid for 6 before confirming makes the check succeed, so PayActivity
        // finishes with RESULT_OK.
        AlipayChannel.userPays("M42", 6);
        click("obvifen_paydetail_confirm");
        awaitAnswer();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // The result is handed to the main activity by hand, and the Buy callback appears only
        // after its queued work runs.
        shadowOf(main).receiveResult(started, shadowOf(pay).getResultCode(), null);
        Host.idle();
        // Each recorded native callback is an argument array: index 1 is the method name and index
        // 3 the success flag.
        List<Object[]> calls = NativeCalls.of("nativeOnSDKCallBack");
        assertEquals("Buy", calls.get(0)[1]);
        assertEquals(true, calls.get(0)[3]);
    }
}
