/*
 * Stand-in for the billing SDK's callback (the real SDK is not served): the app answers the
 * WeChat and Alipay choices and the payment-result query.
 */
package bfb.weixin.pay.inter;

import android.app.Activity;
import android.app.Dialog;

public interface PayTypeCallBack {
    void startWxPay(Activity activity);

    void startAliPay(Activity activity);

    void startSearch(Dialog dialog);
}
