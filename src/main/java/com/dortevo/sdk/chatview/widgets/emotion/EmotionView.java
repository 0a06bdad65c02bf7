/*
 * Shows every emoji drawable in a paged grid. The list is built by scanning R.drawable for fields
 * named emoji_<code>, and each field becomes an Emoticon with that code. The list goes into an
 * EmotionPageConfig together with the grid size and a delete key, and the pager adapter built from
 * that config lays out the pages. Click handling is handed to the adapter by
 * setOnEmotionClickListener.
 */
package com.dortevo.sdk.chatview.widgets.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.widgets.emotion.adapter.GifEmotionPagerAdapter;
import com.dortevo.sdk.chatview.widgets.emotion.model.Emoticon;
import com.dortevo.sdk.chatview.widgets.emotion.model.EmotionPageConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: pages of every drawable named emoji_&lt;code&gt;, three rows of seven with a
 * delete key on each page.
 */
public class EmotionView extends FrameLayout {
    private final GifEmotionPagerAdapter adapter;

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager is built in code and fills the frame, so the XML layout needs no child for it.
        ViewPager pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        EmotionPageConfig config = new EmotionPageConfig();
        // Three rows of seven. The delete key is passed separately, and categoryId is left at 0.
        config.rows = 3;
        config.columns = 7;
        config.emoticons = emojis();
        config.deleteEmoticon = new Emoticon(Emoticon.EmoticonType.DELETE, R.drawable.abc_ic_clear_material, null);
        // The listener argument here is null; setOnEmotionClickListener sets the listener on this
        // adapter later.
        adapter = new GifEmotionPagerAdapter(context, pager, config, null);
        pager.setAdapter(adapter);
    }

    public void setOnEmotionClickListener(OnEmotionClickListener listener) {
        adapter.setListener(listener);
    }

    private static List<Emoticon> emojis() {
        List<Emoticon> list = new ArrayList<>();
        // Because this uses reflection, adding a drawable named emoji_<code> adds it to the panel.
        // The order is whatever getFields returns, and that order is not guaranteed.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith("emoji_")) {
                try {
                    // substring(6) removes "emoji_", so emoji_600 gives code 600 and the tag
                    // [1f600]. A field that can't be read is skipped.
                    list.add(new Emoticon(Emoticon.EmoticonType.NORMAL, field.getInt(null), field.getName().substring(6)));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return list;
    }

    public interface OnEmotionClickListener {
        void onEmoticonClick(Emoticon emoticon, int categoryId);

        void onDeleteClick(Emoticon emoticon, int categoryId);
    }
}
