package cn.obvifen.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class DialogHelper {
	/** Shows a dialog with a spinning progress bar and returns it. */
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(new ProgressBar(context));
		dialog.show();
		return dialog;
	}
}
