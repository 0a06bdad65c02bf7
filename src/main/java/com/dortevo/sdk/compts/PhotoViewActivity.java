/*
 * Full-screen viewer that loads the image URL from the KEY_IMAGE_URL extra into a TouchImageView
 * with Glide, and closes when the image is tapped.
 */
package com.dortevo.sdk.compts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dortevo.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dortevo.sdk.views.TouchImageView;

public class PhotoViewActivity extends Activity {

    private TouchImageView imageView;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_sdk_photo_view);
        imageView = (TouchImageView) findViewById(R.id.iv);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra leaves the view empty. Any URL containing ".gif" anywhere takes the
        // first branch, so a.gif is loaded with an 800 by 800 override and a.png with 3120 by
        // 3120. Both branches fit the image to center and skip Glide's disk cache.
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        if (imageUrl != null) {
            if (imageUrl.contains(".gif")) {
                RequestOptions options = new RequestOptions().override(800, 800).fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this).load(imageUrl)
                        .apply(options).into(imageView);
            } else {
                RequestOptions options = new RequestOptions().override(3120, 3120).fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this).load(imageUrl).apply(options).into(imageView);
            }
        }

    }

}
