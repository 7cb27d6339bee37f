/*
 * Stand-in for the billing SDK's payment call (no payment service is reachable): it always
 * answers unpaid. It tells the user the payment did not complete and credits nothing; its OK
 * hands the dialog to the callback's result query.
 */
package bfb.weixin.pay.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import bfb.weixin.pay.StartActivity;

public class Pay {
    public static void startPay(Activity activity, String order) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("支付未完成")
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                StartActivity.getmPayType().startSearch((Dialog) d);
            }
        });
        dialog.show();
    }
}
