/*
 * Builds normal emoticon pages. When a delete emoticon is configured, it goes at index 0 of a
 * copied list, so it becomes the first cell of the first page, and the page count includes it as
 * one extra item. bindAdapter cuts the list into consecutive slices of itemsPerPage. Each cell
 * loads its picture with Glide from the emoticon's URI inside a square of cellWidth.
 */
package com.dortevo.sdk.chatview.widgets.emotion.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.widgets.emotion.EmotionView;
import com.dortevo.sdk.chatview.widgets.emotion.model.Emoticon;
import com.dortevo.sdk.chatview.widgets.emotion.model.EmotionPageConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通表情页 adapter
 */
public final class EmoticonPagerAdapter extends BaseEmotionPagerAdapter {

    private List<Emoticon> emoticons;
    private List<EmoticonAdapter> holders = new ArrayList<EmoticonAdapter>();
    RequestOptions options = new RequestOptions().centerCrop();

    public EmoticonPagerAdapter(Context context, ViewPager viewPager, EmotionPageConfig config, EmotionView.OnEmotionClickListener listener) {
        super(context, viewPager, config, listener);

        // 当 delete emoticon 不为 null 的时候，应该把 delete emoticon 添加进去
        if (config.deleteEmoticon != null) {
            // Copied before the insert, so config.emoticons itself is left unchanged; without a
            // delete emoticon, the config's list object is used directly.
            this.emoticons = new ArrayList<Emoticon>(config.emoticons);
            this.emoticons.add(0, config.deleteEmoticon);
        } else {
            this.emoticons = config.emoticons;
        }

    }

    @NonNull
    @Override
    public GridView createGridView() {
        // 使用默认的 GridView
        GridView gridView = (GridView) LayoutInflater.from(this.context).inflate(R.layout.bx_emotion, null);
        gridView.setScrollContainer(false);
        // 透明的选择器，去掉默认的点击高亮
        gridView.setSelector(new ColorDrawable(0));

        return gridView;
    }

    @Override
    public BaseEmoticonAdapter bindAdapter(BaseEmotionPagerAdapter.BaseEmoticonAdapter adapter, int position) {
        EmoticonAdapter emoticonAdapter = (EmoticonAdapter) adapter;

        // Slice for one page: with 21 per page and 46 items (45 plus delete), page 2 runs from 42
        // to min(63, 46) = 46, so the last page holds only 4 cells.
        int startIndex = position * this.itemsPerPage;
        int endIndex = (position + 1) * this.itemsPerPage > this.emoticons.size() ?
                this.emoticons.size() : (position + 1) * this.itemsPerPage;

        List<Emoticon> emoticons = this.emoticons.subList(startIndex, endIndex);

        // The elements are copied out of the subList view into an array that the adapter keeps.
        emoticonAdapter.emoticons = emoticons.toArray(new Emoticon[endIndex - startIndex]);
        emoticonAdapter.notifyDataSetChanged();

        return emoticonAdapter;
    }


    @Override
    protected int computePageCount(EmotionPageConfig config) {

        int extraPage = 0;
        int emoticonCount = config.emoticons.size();

        // 计算的时候也把删除按钮把计算进去
        if (config.deleteEmoticon != null) {
            // This must match the insertion in the constructor, or the count would be one item
            // short: 20 emoticons plus delete at 20 per page need 2 pages, not 1.
            emoticonCount++;
        }

        if (emoticonCount % this.itemsPerPage > 0) {
            extraPage += 1;
        }

        return emoticonCount / this.itemsPerPage + extraPage;
    }

    @NonNull
    @Override
    public BaseEmoticonAdapter createAdapter() {
        EmoticonAdapter adapter = new EmoticonAdapter();
        this.holders.add(adapter);
        return adapter;
    }

    /**
     * 非 GIF 的表情实现
     */
    final class EmoticonAdapter extends BaseEmotionPagerAdapter.BaseEmoticonAdapter {

        Emoticon[] emoticons;

        @Override
        public int getCount() {
            // Before its first bind, the adapter has no array and reports an empty grid.
            return emoticons == null ? 0 : emoticons.length;
        }

        @Override
        public Emoticon getEmoticon(int position) {
            return emoticons == null ? null : emoticons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RelativeLayout cellLayout = new RelativeLayout(context);
            // 空的 item
            if (emoticons == null || emoticons[i] == null)
                return cellLayout;

            ImageView imageView = new ImageView(context);
            //添加图片的直接背景，增强样式
            imageView.setBackgroundResource(R.drawable.sticker_style);
            // The cell is a square of cellWidth, and the image fills it less a margin of cellWidth
            // / 9 on each side: 154 px cells get 17 px margins and a 120 px image.
            cellLayout.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
            cellLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //调整图片距离边缘的距离，四周设置为cellWidth/9
            lp.setMargins(cellWidth / 9, cellWidth / 9, cellWidth / 9, cellWidth / 9);
            imageView.setLayoutParams(lp);
            // Without a URI, the cell keeps only its styled empty ImageView, and an error is
            // logged.
            if (emoticons[i].getUri() != null) {
                Glide.with(context)
                        .load(emoticons[i].getUri())

                        .apply(options)
                        .into(imageView);
            } else {
                Log.e("emotion_adapter", "Emoticon 的 getUri 必须被实现");
            }


            cellLayout.addView(imageView);
            return cellLayout;
        }

    }
}
