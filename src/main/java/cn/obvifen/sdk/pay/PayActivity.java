package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.os.Bundle;

import cn.obvifen.sdk.pay.charge.ChargeDialog;
import cn.obvifen.sdk.pay.entity.PayOrder;

/**
 * Shows the payment dialog for the order it is started with. The dialog ends it with
 * RESULT_OK once the order is paid; leaving it any other way returns RESULT_CANCELED.
 */
public class PayActivity extends Activity {
	public static final String EXTRA_ORDER = "order";
	public PayOrder order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order = (PayOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
		new ChargeDialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).show();
	}
}
