// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): a plain ImageView.
package com.dortevo.sdk.thirdParty.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }
}
