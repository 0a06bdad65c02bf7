/*
 * Four-tab bottom bar. After inflation it finds each tab's text and icon, listens for clicks on
 * the four tab containers and clicks the first one, so a tab starts selected. A tap or selectClick
 * clears all tabs, selects only the chosen tab's text and icon, stores its container id and
 * reports that id to the listener. Repeating the current tab does nothing.
 */
package com.jalvilin.lshworkuser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout implements View.OnClickListener {

    /**
     * Layout id of the selected tab container; 0 means nothing is selected yet, which forces an
     * update.
     */
    private int mCurrenTabId;
    private IBottomBarItemClickListener mListener;
    private TextView frag_01_tv,frag_02_tv,frag_03_tv,frag_04_tv;
    private ImageView frag_01_iv,frag_02_iv,frag_03_iv,frag_04_iv;
    /**
     * Children are looked up in onFinishInflate because the inflated child views are not attached
     * yet when the constructor runs.
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        frag_01_tv = findViewById(R.id.frag_01_tv);
        frag_02_tv = findViewById(R.id.frag_02_tv);
        frag_03_tv = findViewById(R.id.frag_03_tv);
        frag_04_tv = findViewById(R.id.frag_04_tv);
        frag_01_iv = findViewById(R.id.frag_01_iv);
        frag_02_iv = findViewById(R.id.frag_02_iv);
        frag_03_iv = findViewById(R.id.frag_03_iv);
        frag_04_iv = findViewById(R.id.frag_04_iv);

        findViewById(R.id.frag_01_ll).setOnClickListener(this);
        findViewById(R.id.frag_02_ll).setOnClickListener(this);
        findViewById(R.id.frag_03_ll).setOnClickListener(this);
        findViewById(R.id.frag_04_ll).setOnClickListener(this);
        // performClick runs onClick at once. mListener cannot have been set yet, so this first
        // selection only styles tab one.
        findViewById(R.id.frag_01_ll).performClick();
    }


    @Override
    public void onClick(View v) {

        //如果当前选中，不再处理
        if(mCurrenTabId == 0 || mCurrenTabId != v.getId()){
            defaultTabStyle();

            mCurrenTabId = v.getId();
            switch (v.getId()){
                case R.id.frag_01_ll:
                    frag_01_tv.setSelected(true);
                    frag_01_iv.setSelected(true);
                    break;
                case R.id.frag_02_ll:
                    frag_02_tv.setSelected(true);
                    frag_02_iv.setSelected(true);
                    break;
                case R.id.frag_03_ll:
                    frag_03_tv.setSelected(true);
                    frag_03_iv.setSelected(true);
                    break;
                case R.id.frag_04_ll:
                    frag_04_tv.setSelected(true);
                    frag_04_iv.setSelected(true);
                    break;
                default:
                    break;
            }

            if(mListener != null){
                mListener.OnItemClickListener(v.getId());
            }
        }
    }


    /**
     * Same rules as onClick but takes a container id directly, so code can switch tabs without a
     * touch.
     */
    public void selectClick(int tabId){
        //如果当前选中，不再处理
        if(mCurrenTabId == 0 || mCurrenTabId != tabId){
            defaultTabStyle();

            mCurrenTabId = tabId;
            switch (tabId){
                case R.id.frag_01_ll:
                    frag_01_tv.setSelected(true);
                    frag_01_iv.setSelected(true);
                    break;
                case R.id.frag_02_ll:
                    frag_02_tv.setSelected(true);
                    frag_02_iv.setSelected(true);
                    break;
                case R.id.frag_03_ll:
                    frag_03_tv.setSelected(true);
                    frag_03_iv.setSelected(true);
                    break;
                case R.id.frag_04_ll:
                    frag_04_tv.setSelected(true);
                    frag_04_iv.setSelected(true);
                    break;
                // An unknown id still becomes the current tab and is reported, with all four tabs
                // left unselected.
                default:
                    break;
            }

            if(mListener != null){
                mListener.OnItemClickListener(tabId);
            }
        }
    }


    /**
     * Takes the bar's own listener type, so it overloads rather than overrides
     * View.setOnClickListener.
     */
    public void setOnClickListener(IBottomBarItemClickListener listener){
        mListener = listener;
    }

    public interface IBottomBarItemClickListener{
        void OnItemClickListener(int fragmentTabId);
    }

    /**
     * If called before onFinishInflate has resolved the views, the null access is caught and
     * printed instead of thrown.
     */
    public void defaultTabStyle() {

        try {

            frag_01_tv.setSelected(false);
            frag_01_iv.setSelected(false);

            frag_02_tv.setSelected(false);
            frag_02_iv.setSelected(false);

            frag_03_tv.setSelected(false);
            frag_03_iv.setSelected(false);

            frag_04_tv.setSelected(false);
            frag_04_iv.setSelected(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
