/*
 * A dialog that cannot be cancelled, inflated from dialog_pay, with a checkbox and two buttons.
 * The return button dismisses it and finishes the host activity. The ok button copies the checkbox
 * state into the shared Config.HTTP_IS_PAY flag and starts PayActivity.
 */
package com.evrabex.read.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.evrabex.read.R;
import com.evrabex.read.activity.PayActivity;
import com.evrabex.read.bean.Config;

/**
 * Description ：缺费的时候 提示dialog
 */
public class PayDialog extends Dialog {
    /**
     * Host activity closed by the return button; only the one-argument constructor assigns it.
     */
    private Activity mContext;
    private CheckBox mCheck;
    private Button btn_ok;
    private Button btn_return;

    public PayDialog(@NonNull Context context) {
        super(context);
        // The cast throws ClassCastException unless the dialog is built from an Activity.
        this.mContext = (Activity) context;
    }

    public PayDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PayDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口的标题栏
        setContentView(R.layout.dialog_pay);
        // Back and outside touches do nothing, so the two buttons are the only way out.
        setCancelable(false);
        initView();
    }

    private void initView() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_return = (Button) findViewById(R.id.btn_return);
        mCheck = (CheckBox) findViewById(R.id.is_pay);
        // Because the box starts ticked, tapping ok without touching it sets the flag to "1".
        mCheck.setChecked(true);
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDialog.this.dismiss();
                // Finishing after dismissing closes the screen that showed the dialog as well.
                mContext.finish();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag follows the box: "1" ticked, "0" unticked. The dialog stays open after
                // PayActivity starts.
                Config.HTTP_IS_PAY = mCheck.isChecked() ? "1" : "0";
                Intent mIntent = new Intent(getContext(), PayActivity.class);
                getContext().startActivity(mIntent);
            }
        });
    }

}
