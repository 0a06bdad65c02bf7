/*
 * Displays chat text with tokens shaped like [1f…] swapped for animated emoji spans when a
 * matching drawable exists. setEmojiText builds the spans and registers this view with each gif
 * drawable it shows. That drawable's callback later reads hasEmoji, the shared FlagState and the
 * screen size captured here to decide whether to redraw this view.
 */
package com.dortevo.sdk.chatview.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortevo.sdk.chatview.state.FlagState;
import com.dortevo.sdk.chatview.widgets.emotion.utils.EmotionHelper;
import com.dortevo.sdk.chatview.widgets.emotion.utils.EmotionImageSpan;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTextView extends TextView {
    /**
     * 表情大小
     */
    private int emojiSize = 20;

    private String text = "";
    /**
     * True once any token matches, even when no drawable is found; when false, drawables drop this
     * view.
     */
    boolean hasEmoji = false;

    private Long identify;

    /**
     * 屏幕宽度
     */
    int screenWidth;

    /**
     * 屏幕高度
     */
    int screenHeight;

    FlagState state;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取窗口管理
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Read by the drawable callback to test whether the view sits on screen.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * 设置内容字符串
     *
     * @param text
     */
    public final void setEmojiText(FlagState flagState, String text, Long identify) {
        this.identify = identify;
        // Reset so that a reused view with no tokens gets unregistered by its old drawables.
        this.hasEmoji = false;
        this.state = flagState;
        if (text == null) {
            setText("");
        } else {
            this.text = text;
            SpannableStringBuilder builder;
            try {
                // Non-greedy, so "[1f600][1f601]" gives two matches, with groups 600 and 601.
                Matcher matcher = Pattern.compile("\\[1f(.*?)\\]").matcher(text);
                builder = new SpannableStringBuilder(text);
                while (matcher.find()) {
                    this.hasEmoji = true;
                    String group = matcher.group(1);
                    String key = "[1f" + group + "]";
                    // Subtracts the three characters of "[1f". For "hi[1f600]", start(1) is 5, so
                    // start is 2 and end is 9.
                    int start = matcher.start(1) - 3,
                            end = start + key.length();

                    // A zero id means there is no emoji_ drawable of that name, so the token stays
                    // as plain text.
                    int emoticonResId = getResources().getIdentifier("emoji_" + group, "drawable", getContext().getPackageName());
                    if (emoticonResId != 0) {
                        SpannableString span = new SpannableString(key);
                        EmotionGifDrawable emotionGifDrawable = EmotionHelper.getGifDrawable(getResources(), emoticonResId);
                        if (emotionGifDrawable != null) {
                            //记录该表情所在的View，用于刷新
                            if (emotionGifDrawable.viewRefs == null) {
                                emotionGifDrawable.viewRefs = new ConcurrentHashMap<>();
                            }
                            // Keyed by hashCode, so setting text again on this view overwrites its
                            // entry. The weak reference lets the view be collected.
                            emotionGifDrawable.viewRefs.put(hashCode(), new WeakReference<>(this));
                            emotionGifDrawable.invalidateSelf();
                            span.setSpan(new EmotionImageSpan(getContext(), emotionGifDrawable, emojiSize), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // The span's text is the token itself, so lengths don't change and the
                            // offsets of later matches still line up.
                            builder.replace(start, end, span);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // Spans built before the exception are discarded, and the raw text is shown.
                builder = new SpannableStringBuilder(text);
                e.printStackTrace();
            }
            setText(builder);
        }
    }

    public Long getIdentify() {
        return identify;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
