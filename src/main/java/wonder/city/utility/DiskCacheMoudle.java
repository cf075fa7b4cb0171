/*
 * Glide module that places Glide's disk cache in the app's internal cache directory under
 * "glide_cache", capped at 25 MiB (26214400 bytes). It registers no extra components.
 */
package wonder.city.utility;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class DiskCacheMoudle implements GlideModule{

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", (int) (1024 * 1024 * 25.0)));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
