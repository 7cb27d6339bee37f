/*
 * A prompt dialog with no title, shown over a ReadActivity, with two buttons. The err button
 * dismisses it and finishes the activity. The ok button posts an add-to-shelf request for the book
 * set through setId, signed with an MD5 of its parameters. When a response arrives it dismisses,
 * shows a success toast and finishes the activity; on an error it only shows a toast.
 */
package com.evrabex.read.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.ReadActivity;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.HashMap;

public class TishiDialog extends Dialog {
    /**
     * Set only by the one-argument constructor, which casts the context; the other constructors
     * leave it null.
     */
    private ReadActivity mActivity;

    /**
     * Sent as bookid when ok is tapped. The field is read at tap time, so it can be set after the
     * dialog is shown; if it is never set, 0 is sent.
     */
    public void setId(int id) {
        this.id = id;
    }

    private int id;
    private Button btn_err;
    private Button btn_ok;

    public TishiDialog(@NonNull Context context) {
        super(context);
        // Throws ClassCastException unless the context is a ReadActivity.
        this.mActivity = (ReadActivity) context;
    }

    public TishiDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected TishiDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口的标题栏
        setContentView(R.layout.tishidialog);
        btn_err= (Button) findViewById(R.id.btn_err);
        btn_ok= (Button) findViewById(R.id.btn_ok);
        btn_err.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TishiDialog.this.dismiss();
                mActivity.finish();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                map.put("type","0");
                // The int becomes its decimal text, e.g. id 42 is sent as "42".
                map.put("bookid",""+id);
                Log.e("md5", Md5.getMd5(map));
                // The digest covers only userid, type and bookid, because sign is added after it
                // is computed; the log line above computes the same digest separately.
                map.put("sign", Md5.getMd5(map));
                HttpUtilsVolley.post(Config.HTTP_ADD_BOOK, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        // The body is not inspected: any response that reaches this listener is
                        // treated as a successful add.
                        TishiDialog.this.dismiss();
                        Toast.makeText(mActivity,"添加书架成功！",Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    }
                }, new Response.ErrorListener() {
                    // On a failure the dialog stays open, so the user can try again or leave.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mActivity, "添加失败!", Toast.LENGTH_SHORT).show();
                    }
                }, map);
            }
        });
    }
}
