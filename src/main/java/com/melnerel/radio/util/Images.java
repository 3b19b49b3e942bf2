/*
 * Loads the image at a URL into an ImageView through Picasso, which fetches it asynchronously.
 */
package com.melnerel.radio.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Images {

    public static void load(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }
}
