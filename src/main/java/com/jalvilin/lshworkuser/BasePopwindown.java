/*
 * Base for full-screen popups. The constructor stores the context and immediately calls the
 * subclass's initView. showPop wraps a content view in a focusable, full-screen PopupWindow that
 * can be touched outside, and onShow and onDismiss act on that window, so showPop must run before
 * either.
 */
package com.jalvilin.lshworkuser;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopwindown {
    public Context mContext;
    protected PopupWindow mPopupWindow;





    public BasePopwindown(Context context) {
        this.mContext = context;
        // initView runs before the subclass's own field initializers, so it must not rely on
        // values the subclass assigns in field declarations.
        initView(context);
    }

    protected abstract void initView(Context context);



    /**
     * 显示弹出窗口
     * @param view
     */
    public void onShow(View view) {
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 隐藏弹出窗口
     */
    public  void onDismiss(){
        mPopupWindow.dismiss();
    }

    /**
     * 设置窗口
     * @param view
     */
    public void showPop(View view) {
        mPopupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //设置此popupWindow是否可以获取焦点,如果设置为true,那么在弹出窗口时,系统会添加焦点movement focus到popup中一个满足条件的view中
        mPopupWindow.setFocusable(true);
        //设置popupwindow之外的区域是否可以被点击
        mPopupWindow.setOutsideTouchable(true);
        //背景颜色
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // 更新popupwindow的状态
        mPopupWindow.update();
    }



}
