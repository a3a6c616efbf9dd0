/*
 * Stand-in for the Qiyu SDK's message row holder. As the chat list does, it makes the row (the
 * failure mark, the content of layout d() and the progress mark, on the left for a received
 * message, on the right for a sent one), binds a message to it (the failure mark shows for a
 * failed message only), passes a tap on the content to g() and recycles it with c().
 */
package com.qiyukf.nim.uikit.session.c;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public abstract class c {

    protected BaseAdapter c;
    protected IMMessage f;
    protected View g;
    protected View i;
    private LinearLayout row;
    private View content;

    public View create(Context context, BaseAdapter adapter) {
        c = adapter;
        row = new LinearLayout(context);
        g = new ImageView(context);
        ((ImageView) g).setImageResource(android.R.drawable.stat_notify_error);
        content = LayoutInflater.from(context).inflate(d(), row, false);
        i = new ProgressBar(context);
        row.addView(g);
        row.addView(content);
        row.addView(i);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g();
            }
        });
        e();
        return row;
    }

    public void bind(IMMessage message) {
        f = message;
        row.setGravity(l() ? Gravity.LEFT : Gravity.RIGHT);
        g.setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        f();
    }

    public void c() {
        f = null;
    }

    protected View b(int id) {
        return content.findViewById(id);
    }

    protected boolean l() {
        return f.isReceived();
    }

    protected void a(View view, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    protected abstract int d();

    protected abstract void e();

    protected abstract void f();

    protected abstract void g();

    protected abstract int h();

    protected abstract int i();
}
