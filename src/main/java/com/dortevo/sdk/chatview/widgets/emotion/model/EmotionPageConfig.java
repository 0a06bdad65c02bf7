/*
 * Plain settings for the emoji pager: grid rows and columns, the emoticons, the delete key and a
 * category id.
 */
package com.dortevo.sdk.chatview.widgets.emotion.model;

import java.util.List;

public class EmotionPageConfig {
    public int rows;
    public int columns;
    public List<Emoticon> emoticons;
    public Emoticon deleteEmoticon;
    public int categoryId;
}
