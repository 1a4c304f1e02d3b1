/*
 * Turns a URL model into a load request backed by an HttpUrlFetcher. The model first passes
 * through a LoaderCache, so an equal model seen before resolves to the instance already stored.
 * Factory creates one LoaderCache with 500L and hands that same cache to every loader it builds,
 * so those loaders share cached models. The fetcher's timeout is read from the options under
 * TIMEOUT.
 */
package app.glide.uri;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import loading.Loader;
import loading.LoaderCache;
import loading.LoaderFactory;
import loading.LoaderRegistry;
import loading.UrlModel;

import cachekey.OptionKey;
import cachekey.Options;

public class HttpGlideUrlLoader implements Loader {

    /**
     * Created with 2500 alongside its key string. buildLoadData unboxes the value it reads for
     * this key, so the options must yield an Integer here.
     */
    public static final OptionKey TIMEOUT = OptionKey.create("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    private final LoaderCache modelCache;

    public HttpGlideUrlLoader(LoaderCache model) {
        this.modelCache = model;
    }

    @Override
    public boolean handles(Object model) {
        return this.isSupported((UrlModel) model);
    }

    @Override
    public Loader.LoadRequest buildLoad(Object model, int width, int height, Options options) {
        return this.buildLoadData((UrlModel) model, width, height, options);
    }

    public Loader.LoadRequest buildLoadData(UrlModel url, int i, int i2, Options options) {
        LoaderCache cache = this.modelCache;
        if (cache != null) {
            // Width and height are fixed at 0, so entries are keyed by the URL alone and not by
            // the requested size. On the first request the model is stored as its own value; a
            // later equal model is replaced by that stored instance.
            UrlModel glideUrl = (UrlModel) cache.get(url, 0, 0);
            if (glideUrl == null) {
                cache.put(url, 0, 0, url);
            } else {
                url = glideUrl;
            }
        }

        Integer num = (Integer) options.get(TIMEOUT);
        // Auto-unboxing: a null value from the options throws NullPointerException here.
        int intValue = num;
        return new Loader.LoadRequest(url, new HttpUrlFetcher(url, intValue));
    }

    public boolean isSupported(UrlModel url) {
        return true;
    }

    public static class Factory implements LoaderFactory {
        private final LoaderCache modelCache = new LoaderCache(500L);

        @Override
        public Loader build(LoaderRegistry multiModelLoaderFactory) {
            return new HttpGlideUrlLoader(this.modelCache);
        }

    }

}
