/*
 * Connects AccountFile models to Glide. The nested factory hands out stateless loaders, and each
 * loader turns a file plus a requested width and height into an HTTP fetch of the URL that
 * GlideQuickKeyUrl builds.
 */
package com.selbetec.android.ui.image_loading;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.selbetec.android.provider.account.AccountFile;

import java.io.InputStream;

public class GlideImageStreamModelLoader implements StreamModelLoader<AccountFile> {
    
    public static class Factory implements ModelLoaderFactory<AccountFile, InputStream> {
        
        @Override
        public ModelLoader<AccountFile, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new GlideImageStreamModelLoader();
        }
        
        @Override
        public void teardown() {
            // Nothing to tear down
        }
        
    }
    
    @Override
    public DataFetcher<InputStream> getResourceFetcher(final AccountFile accountFile, final int width, final int height) {
        // The requested dimensions choose a size bucket through ImageSize. The URL itself,
        // including its session token, is only assembled when the fetcher calls toURL.
        GlideUrl glideUrl = new GlideQuickKeyUrl(accountFile.getContentKey(), accountFile.getSha256Hash(), new ImageSize(height, width));
        return new HttpUrlFetcher(glideUrl) {
            @Override
            public String getId() {
                ImageSize imageSize = new ImageSize(height, width);
                return accountFile.getContentKey() + imageSize.getSizeId();
            }
        };
    }
}
