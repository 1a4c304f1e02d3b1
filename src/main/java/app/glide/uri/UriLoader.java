/*
 * Builds load requests for any Uri that UriChecks.supportsUri accepts. buildLoadData wraps the Uri
 * in a ModelKey with a UriFetchers.forUri fetcher and returns null when UriChecks.isSizeAccepted
 * rejects the width and height. Unlike the media-store loader, it does not consult the options at
 * all. Factory stores the given context and creates a new loader on every build call.
 */
package app.glide.uri;

import android.content.Context;
import android.net.Uri;

import keys.ModelKey;

import loading.Loader;
import loading.LoaderFactory;
import loading.LoaderRegistry;

import media.UriChecks;
import media.UriFetchers;

import cachekey.Options;

public class UriLoader implements Loader {
    private final Context context;

    public UriLoader(Context applicationContext) {
        // Holds the application context, not the caller's.
        this.context = applicationContext.getApplicationContext();
    }

    @Override
    public boolean handles(Object uri) {
        return this.handlesUri((Uri) uri);
    }

    @Override
    public Loader.LoadRequest buildLoad(Object uri, int i, int i2, Options options) {
        return this.buildLoadData((Uri) uri, i, i2, options);
    }

    public Loader.LoadRequest buildLoadData(Uri uri, int i, int i2, Options options) {
        // Only the size decides here; the options argument is ignored.
        if (UriChecks.isSizeAccepted(i, i2)) {
            return new Loader.LoadRequest(new ModelKey(uri), UriFetchers.forUri(this.context, uri));
        } else {
            return null;
        }
    }

    public boolean handlesUri(Uri uri) {
        return UriChecks.supportsUri(uri);
    }

    public static class Factory implements LoaderFactory {

        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public Loader build(LoaderRegistry multiFactory) {
            return new UriLoader(this.context);
        }

    }

}
