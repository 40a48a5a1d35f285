/*
 * Runs a charge dialog over a PayActivity: a confirm click opens a loading dialog and starts
 * PayTask, which takes the activity's order and calls AlipayChannel.pay off the UI thread. The
 * boolean result travels as arg1 of an ACTION_CODE message to ChargeHandler on the main looper,
 * which dismisses the loading dialog, clears PayState.paying, and either finishes the activity
 * with RESULT_OK or shows a toast. Clicks that come within 1.5 s of the last accepted one are
 * dropped.
 */
package cn.obvifen.sdk.pay.charge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alipay.AlipayChannel;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.core.PayState;
import cn.obvifen.sdk.dialog.DialogHelper;
import cn.obvifen.sdk.login.stats.EventTracker;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.entity.PayOrder;
import cn.obvifen.sdk.pay.view.PayDialogBase;

public class ChargeDialog extends PayDialogBase implements View.OnClickListener {
	/**
	 * ChargeHandler acts only on messages with this what value and ignores any other.
	 */
	private static final int ACTION_CODE = 1;
	private Handler handler;
	/**
	 * Starting at 0 lets the first click pass, since any current time is far more than 1500 ms
	 * past 0.
	 */
	private long lastClickTime = 0L;
	private String orderId;
	private PayOrder order;
	private PayTask payTask;
	
	
	public ChargeDialog(PayActivity payActivity, int themeResId) {
		super(payActivity, themeResId);
		// The handler exists from construction on, so it is in place before any PayTask can post
		// to it.
		this.handler = new ChargeHandler(this);
	}

	@Override
	public void initView()
    {
      bindListeners();
    }
    
    public void bindListeners()
    {
      this.actionButton.setOnClickListener(this);
      findViewById(ResUtil.getId(this.activity, "obvifen_pay_chargemoney")).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
      long now = System.currentTimeMillis();
      // ignore clicks that come within 1.5 s of the previous one
      if (now - this.lastClickTime >= 1500L)
      {
        // Only accepted clicks move the mark: clicks at 0 ms, 1000 ms and 1600 ms accept the first
        // and third, because 1600 - 0 >= 1500.
        this.lastClickTime = now;
        int id = view.getId();
        if (id == ResUtil.getId(this.activity, "obvifen_paydetail_confirm"))
        {
          // Stored in the field that ChargeHandler dismisses when the answer arrives.
          this.loadingDialog = DialogHelper.createLoadingDialog(this.activity);
          this.payTask = new PayTask(this);
          this.payTask.start();
          // Set after start() is safe: handleMessage runs on this same main thread, so it can only
          // clear the flag after onClick returns.
          PayState.paying = true;
          EventTracker.track(this.activity, "charge", "open", "alipay");
        }
        else if (id == ResUtil.getId(this.activity, "obvifen_pay_chargemoney"))
        {
          showChargeMoney();
        }
      }
    }

	/** Pays the dialog's order through the payment channel on its own thread and hands the answer to the handler. */
	static class PayTask extends Thread {
		private final ChargeDialog dialog;

		PayTask(ChargeDialog dialog) {
			this.dialog = dialog;
			// The order and its midOrder are copied on the clicking thread, so run() only reads
			// dialog fields.
			dialog.order = dialog.activity.order;
			dialog.orderId = dialog.order.midOrder;
		}

		@Override
		public void run() {
			boolean paid = AlipayChannel.pay(dialog.orderId, dialog.order.amount);
			// arg1 carries the outcome as 1 for paid and 0 otherwise.
			dialog.handler.obtainMessage(ACTION_CODE, paid ? 1 : 0, 0).sendToTarget();
		}
	}

	/** On the main thread: ends the payment, and PayActivity with RESULT_OK once paid. */
	static class ChargeHandler extends Handler {
		private final ChargeDialog dialog;

		ChargeHandler(ChargeDialog dialog) {
			// The main looper makes handleMessage run on the UI thread, where the dialog and toast
			// may be touched.
			super(Looper.getMainLooper());
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_CODE) {
				dialog.loadingDialog.dismiss();
				PayState.paying = false;
				if (msg.arg1 == 1) {
					dialog.dismiss();
					dialog.activity.setResult(Activity.RESULT_OK);
					dialog.activity.finish();
				} else {
					Toast.makeText(dialog.activity, "Payment not completed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
