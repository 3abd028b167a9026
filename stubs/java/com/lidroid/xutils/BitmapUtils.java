// Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads a file path or an http
// URL off the main thread and shows it in a view (an ImageView's image, else its background), or
// hands it to a callback.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T view, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else {
                    view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
            }

            @Override
            public void onLoadFailed(T view, String uri, android.graphics.drawable.Drawable drawable) {
            }
        });
    }

    public <T extends View> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack) {
        new Thread() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    if (uri != null && uri.startsWith("http")) {
                        try (InputStream in = new URL(uri).openStream()) {
                            loaded = BitmapFactory.decodeStream(in);
                        }
                    } else if (uri != null) {
                        loaded = BitmapFactory.decodeFile(uri);
                    }
                } catch (Exception e) {
                    loaded = null;
                }
                final Bitmap bitmap = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // Every load reads the source again and reports BitmapLoadFrom.URI
                            // with an empty config, whereas xUtils' BitmapUtils also keeps memory
                            // and disk caches and can report a cache hit.
                            callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                        } else {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        }.start();
    }
}
