/*
 * Turns the emoticon list of one EmotionPageConfig into ViewPager pages, each a GridView of rows ×
 * columns square cells. The constructor works out itemsPerPage, then pageCount, then the cell
 * width from the screen width. Subclasses supply the grid, the list adapter and each page's slice
 * of emoticons through createGridView, createAdapter and bindAdapter. instantiateItem builds a
 * page, or reuses the one last removed in destroyItem, then binds it and sets this class as the
 * item click listener. onItemClick passes each tap to the listener as a delete or emoticon click
 * with the config's categoryId.
 */
package com.dortevo.sdk.chatview.widgets.emotion.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dortevo.sdk.chatview.widgets.emotion.EmotionView;
import com.dortevo.sdk.chatview.widgets.emotion.model.Emoticon;
import com.dortevo.sdk.chatview.widgets.emotion.model.EmotionPageConfig;

/**
 * 基础的表情页 adapter
 */
public abstract class BaseEmotionPagerAdapter<T extends BaseEmotionPagerAdapter.BaseEmoticonAdapter> extends PagerAdapter
        implements AdapterView.OnItemClickListener {

    /** adapter 绑定的页面 */
    protected ViewPager viewPager;
    protected Context context;
    /** 屏幕宽度，用于计算 item 宽高 */
    protected int screenWidth;
    /** 表情页配置 */
    protected EmotionPageConfig config;
    /** 总页数 */
    protected int pageCount;
    /** 每页的表情行数 */
    protected int rows;
    /** 每页的表情列数 */
    protected int columns;
    /** 每页的表情数 */
    protected int itemsPerPage;
    /** 每格的边长（屏幕宽度 / 列数） */
    protected int cellWidth;


    /** 被回收的页面 */
    protected PageHolder recycledHolder;

    /** 表情点击事件监听器回调 */
    protected EmotionView.OnEmotionClickListener listener;

    /**
     * Order matters: computeItemsPerPage must run before computePageCount, because the page counts
     * divide by itemsPerPage. Both run before any subclass constructor body, so overrides may only
     * read config and the fields set above them. A zero itemsPerPage or zero columns throws
     * ArithmeticException here.
     */
    public BaseEmotionPagerAdapter(Context context, ViewPager viewPager, EmotionPageConfig config, EmotionView.OnEmotionClickListener listener) {
        this.context = context;
        this.viewPager = viewPager;
        this.config = config;
        this.listener = listener;

        this.rows = config.rows;
        this.columns = config.columns;
        this.itemsPerPage = computeItemsPerPage(config);
        this.pageCount = computePageCount(config);

        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Cells are square with side screenWidth / columns, e.g. 1080 px over 7 columns gives 154
        // px; integer division drops the remainder.
        this.cellWidth = this.screenWidth / this.columns;
    }


    // =============================================================================================
    // 子类方法
    // ==============================================================================================

    /**
     * 创建用于显示表情页的 GridView
     */
    @NonNull
    public abstract GridView createGridView();

    /**
     * 创建 Adapter 的方法
     */
    @NonNull
    public abstract T createAdapter();

    /**
     * 为 Adapter 绑定数据
     */
    public abstract T bindAdapter(T adapter, int position);

    // =============================================================================================
    // 多态方法
    // ==============================================================================================

    /**
     * 计算每页应该储存多少表情，默认每页铺满，子类可根据实际情况重新计算
     */
    protected int computeItemsPerPage(EmotionPageConfig config) {
        return config.rows * config.columns;
    }

    /**
     * 计算总页数，默认每页放满，然后计算多出来的表情是否足够一页。子类可根据实际情况重新计算
     */
    protected int computePageCount(EmotionPageConfig config) {

        int extraPage = 0;
        int emoticonCount = config.emoticons.size();

        // Ceiling division: 45 emoticons at 21 per page give 45 / 21 = 2 full pages plus 1 for the
        // 3 left over, so 3 pages; an empty list gives 0 pages.
        if (emoticonCount % itemsPerPage > 0) {
            extraPage += 1;
        }

        return emoticonCount / itemsPerPage + extraPage;
    }

    /**
     * 使 item 垂直铺满，默认垂直间距 = 高度 / 行数 - 格子边长
     */
    protected void applyVerticalSpacing(GridView gridView, int height, int width) {
        // The height each row gets beyond its square cell becomes the gap, e.g. height 600 over 3
        // rows with 154 px cells gives 200 - 154 = 46 px.
        int verticalSpacing = height / rows - cellWidth;
        // 如果间距过小，则垂直为 0 （也就是不扩展了）
        if (verticalSpacing < 0) verticalSpacing = 0;
        gridView.setVerticalSpacing(verticalSpacing);
    }
    // =============================================================================================
    // 实现方法
    // ==============================================================================================

    /**
     * 设置表情点击监听器
     */
    public final void setListener(EmotionView.OnEmotionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only one removed page is kept, and a second destroyItem before the next instantiateItem
        // replaces the reference to the earlier one.
        this.recycledHolder = (BaseEmotionPagerAdapter<T>.PageHolder) object;
        container.removeView(this.recycledHolder.grid);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    /**
     * 初始化每个页面
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        GridView gridView;
        PageHolder newHolder;
        T adapter;

        // A new page needs its grid set up once; a recycled holder already has its columns and
        // spacing, so only the data binding below is repeated.
        if (this.recycledHolder == null) {
            gridView = this.createGridView();
            if (gridView == null) {
                throw new NullPointerException("gridView 必须被实例化");
            }
            gridView.setNumColumns(this.columns);

            // 容器高度
            int height = View.MeasureSpec.getSize(this.viewPager.getMeasuredHeight());
            // 根据高度，实际宽度设置控件间距
            gridView.setMinimumHeight(height);
            this.applyVerticalSpacing(gridView, height, this.screenWidth);

            // 初始化数据
            adapter = this.createAdapter();

            newHolder = new PageHolder();
            newHolder.grid = gridView;
            newHolder.adapter = adapter;

        } else {
            gridView = this.recycledHolder.grid;
            adapter = this.recycledHolder.adapter;

            newHolder = this.recycledHolder;
            this.recycledHolder = null;
        }

        // Binding runs on both paths, so a reused grid shows the emoticons of its new position.
        this.bindAdapter(adapter, position);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        container.addView(gridView);
        // The holder, not the grid, is the key ViewPager keeps for the page, which is why
        // isViewFromObject compares against holder.grid.
        return newHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        PageHolder holder = (PageHolder) o;
        return view == holder.grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.listener != null) {
            // getItemAtPosition goes through the adapter's final getItem, that is, the subclass's
            // getEmoticon.
            Emoticon emoticon = (Emoticon) parent.getItemAtPosition(position);

            // A delete cell reports config.deleteEmoticon rather than the tapped object; nothing
            // is sent while listener is null.
            if (emoticon.getType() == Emoticon.EmoticonType.DELETE) {
                this.listener.onDeleteClick(this.config.deleteEmoticon, this.config.categoryId);
            } else {
                this.listener.onEmoticonClick(emoticon, this.config.categoryId);
            }
        }
    }

    /**
     * 表情按钮 adapter
     */
    public abstract class BaseEmoticonAdapter extends BaseAdapter {
        /**
         * 获取 position 处的表情
         *
         * @param position 绑定的位置
         */
        public abstract Emoticon getEmoticon(int position);

        @Override
        public final Object getItem(int position) {
            return this.getEmoticon(position);
        }
    }

    /**
     * 存 grid 与其 adapter
     */
    protected final class PageHolder {
        /** 该页面显示的表情 */
        GridView grid;
        /** grid 绑定的 adapter */
        T adapter;
    }
}
