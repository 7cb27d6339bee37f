/*
 * Stand-in for the billing SDK's checkout screen (the real SDK is not served): shows the Order's
 * body and money with a WeChat and an Alipay choice, each handed to the registered callback.
 */
package bfb.weixin.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bfb.weixin.pay.bean.Order;
import bfb.weixin.pay.inter.PayTypeCallBack;

public class StartActivity extends Activity {
    private static PayTypeCallBack mPayType;

    public static void setmPayType(PayTypeCallBack payType) {
        mPayType = payType;
    }

    public static PayTypeCallBack getmPayType() {
        return mPayType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView body = new TextView(this);
        body.setText(Order.getInstance().getBody());
        TextView money = new TextView(this);
        money.setText("金额(分): " + Order.getInstance().getMoney());
        layout.addView(body);
        layout.addView(money);
        layout.addView(choice("微信支付", true));
        layout.addView(choice("支付宝支付", false));
        setContentView(layout);
    }

    private Button choice(String text, final boolean weixin) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weixin) {
                    mPayType.startWxPay(StartActivity.this);
                } else {
                    mPayType.startAliPay(StartActivity.this);
                }
            }
        });
        return button;
    }
}
