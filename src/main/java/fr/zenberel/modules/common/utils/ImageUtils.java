package fr.zenberel.modules.common.utils;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Image loading set-up.
 */
public class ImageUtils {

    /**
     * This is 52,428,800 bytes.
     */
    private static final long CACHE_SIZE = 50L * 1024 * 1024;

    /**
     * Makes the Picasso instance every Picasso.get() returns: images downloaded with OkHttp and kept in a
     * disk cache of the app.
     */
    public static void initPicasso(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "picasso-cache"), CACHE_SIZE))
                .build();
        try {
            // Picasso rejects a second singleton, and Picasso.get() creates a default one first.
            // This must run before any Picasso.get(), or that instance without this cache stays.
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new OkHttp3Downloader(client)).build());
        } catch (IllegalStateException e) {
            // already set up in this process
            Logger.debug("Picasso already initialised");
        }
    }
}
