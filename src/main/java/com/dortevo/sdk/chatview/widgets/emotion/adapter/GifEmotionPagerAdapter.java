/*
 * Builds GIF emoticon pages. The constructor copies the emoticon list into a pages array of rows ×
 * columns slots per page but fills only itemsPerPage of them. That is one fewer when a delete
 * emoticon exists, so the last slot of each page stays free for it. Padding and cell size come
 * from the screen width, so that cells, gaps and grid padding fill a row. Each cell shows a
 * stopped GifDrawable from the emoticon's resource id, or the delete icon in the reserved slot,
 * and otherwise stays invisible.
 */
package com.dortevo.sdk.chatview.widgets.emotion.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.widgets.emotion.EmotionView;
import com.dortevo.sdk.chatview.widgets.emotion.model.Emoticon;
import com.dortevo.sdk.chatview.widgets.emotion.model.EmotionPageConfig;
import com.dortevo.sdk.thirdParty.gif.GifDrawable;
import com.dortevo.sdk.thirdParty.gif.GifImageView;

import java.util.List;

/**
 * GIF 表情页 adapter
 */
public final class GifEmotionPagerAdapter extends BaseEmotionPagerAdapter {
    /**
     * One layout unit, p, used for the grid's padding (2p), the horizontal gap (p) and each cell's
     * inner padding (p).
     */
    public int padding;
    private int cellSize;
    // 以二维数组的形式储存数据
    private Emoticon[][] pages;

    public GifEmotionPagerAdapter(Context context, ViewPager viewPager, EmotionPageConfig config, EmotionView.OnEmotionClickListener listener) {
        super(context, viewPager, config, listener);

        // 一维转二维
        List<Emoticon> emoticons = config.emoticons;
        // Every page array has rows × columns slots even when itemsPerPage is one less, so with a
        // delete emoticon the last slot of each page stays null, as do slots past the end of the
        // list. For example, a 2 × 4 grid with delete and 10 emoticons gives 7 per page and 2
        // pages, and page 1 holds emoticons 7 to 9.
        this.pages = new Emoticon[this.pageCount][this.rows * this.columns];
        for (int i = 0; i < this.pageCount; ++i) {
            for (int j = 0; j < this.itemsPerPage; ++j) {
                // 超出表情总数时跳出循环
                if (i * this.itemsPerPage + j >= emoticons.size()) {
                    break;
                }
                Emoticon emoticon = emoticons.get(i * this.itemsPerPage + j);
                this.pages[i][j] = emoticon;
            }
        }

        // A row spans 2p + columns × 9p + (columns − 1) × p + 2p = (10 × columns + 3) p, e.g. 1080
        // px and 4 columns give p = 25, 225 px cells and 1075 px in all.
        this.padding = this.screenWidth / (this.columns * 10 + 3);
        this.cellSize = this.padding * 9;
    }

    // 有删除按钮时每页留出一个位置给它
    @Override
    protected int computeItemsPerPage(EmotionPageConfig config) {
        int items = super.computeItemsPerPage(config);
        return config.deleteEmoticon != null ? items - 1 : items;
    }

    /**
     * 创建 GridView
     */
    @NonNull
    @Override
    public GridView createGridView() {
        // 使用默认的 GridView
        GridView gridView = (GridView) LayoutInflater.from(this.context).inflate(R.layout.bx_emotion, null);
        gridView.setScrollContainer(false);
        gridView.setPadding(this.padding * 2, this.padding * 2, this.padding * 2, 0);

        return gridView;
    }

    @Override
    public BaseEmoticonAdapter bindAdapter(BaseEmotionPagerAdapter.BaseEmoticonAdapter adapter, int position) {
        GifEmoticonAdapter emoticonAdapter = (GifEmoticonAdapter) adapter;
        // The page's own array is passed on, so getCount is always rows × columns and includes the
        // empty slots.
        emoticonAdapter.emoticons = this.pages[position];
        emoticonAdapter.notifyDataSetChanged();

        return emoticonAdapter;
    }

    @Override
    protected void applyVerticalSpacing(GridView gridView, int height, int width) {
        super.applyVerticalSpacing(gridView, height, width);
        // The horizontal gap is one padding unit, matching the row-width sum in the constructor.
        gridView.setHorizontalSpacing(this.padding);
    }

    @NonNull
    @Override
    public BaseEmoticonAdapter createAdapter() {
        return new GifEmoticonAdapter();
    }

    /**
     * GIF 表情实现
     */
    final class GifEmoticonAdapter extends BaseEmotionPagerAdapter.BaseEmoticonAdapter {

        Emoticon[] emoticons;

        /**
         * The last position is the slot left null by computeItemsPerPage, so a tap there reports
         * the delete emoticon.
         */
        @Override
        public Emoticon getEmoticon(int position) {
            // 有删除按钮时最后一格是删除按钮
            return (config.deleteEmoticon != null && position == emoticons.length - 1) ? config.deleteEmoticon : emoticons[position];
        }

        @Override
        public int getCount() {
            return this.emoticons != null ? this.emoticons.length : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GifImageView imageView = new GifImageView(context);
            // A cellSize square with p inside on every side leaves 7p for the image.
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            imageView.setPadding(padding, padding, padding, padding);
            // 资源设置完成之前先隐藏
            imageView.setVisibility(View.INVISIBLE);

            // With a delete emoticon, null slots other than the last stay INVISIBLE, so they take
            // up space but show nothing; any exception is printed and leaves the cell as it
            // stands.
            try {
                if (config.deleteEmoticon == null) {
                    if (emoticons[position].getResourceId() != 0) {
                        // 设置 gif 的资源
                        GifDrawable gifDrawable = new GifDrawable(context.getResources(), emoticons[position].getResourceId());
                        // The animation is stopped right away, so the GIFs in the grid do not all
                        // play.
                        gifDrawable.stop();
                        imageView.setImageDrawable(gifDrawable);

                    } else {
                        Log.e("emotion_adapter", "Emoticon的getResourceId必须被实现");
                    }
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    if (emoticons[position] != null) {
                        // 设置 gif 的资源
                        GifDrawable gifDrawable = new GifDrawable(context.getResources(), emoticons[position].getResourceId());
                        gifDrawable.stop();
                        imageView.setImageDrawable(gifDrawable);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        // Only the reserved last slot gets the delete icon, set as a plain image
                        // resource.
                        if (position == emoticons.length - 1) {
                            if (config.deleteEmoticon.getResourceId() != 0) {
                                imageView.setImageResource(config.deleteEmoticon.getResourceId());
                            } else {
                                Log.e("emotion_adapter", "Emoticon的getResourceId必须被实现");
                            }
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageView;
        }
    }
}
