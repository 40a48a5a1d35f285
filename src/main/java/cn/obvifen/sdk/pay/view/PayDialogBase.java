/*
 * Builds the payment dialog from a layout looked up by name in the host app's package, binds the
 * confirm button, then calls the subclass's initView(). initView() runs after setContentView, so
 * its findViewById calls find the layout's views.
 */
package cn.obvifen.sdk.pay.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.pay.PayActivity;

/**
 * The payment dialog's layout and views; the subclass binds them in initView().
 */
public abstract class PayDialogBase extends Dialog {
	protected PayActivity activity;
	protected Button actionButton;
	protected Dialog loadingDialog;

	public PayDialogBase(PayActivity activity, int themeResId) {
		super(activity, themeResId);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(activity, "obvifen_pay_dialog"));
		actionButton = (Button) findViewById(ResUtil.getId(activity, "obvifen_paydetail_confirm"));
		initView();
	}

	public abstract void initView();

	/**
	 * Reads activity.order, so the order must be set before the dialog is created;
	 * PayActivity.onCreate sets it before it builds the ChargeDialog.
	 */
	protected void showChargeMoney() {
		((TextView) findViewById(ResUtil.getId(activity, "obvifen_pay_chargemoney"))).setText(String.valueOf(activity.order.amount));
	}
}
