/*
 * Builds load requests for Uri models that UriChecks.supportsMediaStoreUri accepts, wrapping the
 * Uri in a ModelKey with a UriFetchers.forMediaStoreUri fetcher bound to the application context.
 * A request is produced only when UriChecks.isSizeAccepted passes and the options hold
 * MediaOptions.LONG_KEY equal to -1; otherwise buildLoadData returns null. Factory keeps the given
 * context and builds a new loader on each call.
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

import options.MediaOptions;

import cachekey.Options;

public class MediaStoreUriLoader implements Loader {
    private final Context context;

    public MediaStoreUriLoader(Context applicationContext) {
        // Keeps the application context rather than the one passed in.
        this.context = applicationContext.getApplicationContext();
    }

    private boolean hasNoTimeout(Options options) {
        Long l = (Long) options.get(MediaOptions.LONG_KEY);
        // A missing key (null) or any value other than -1 gives false.
        return l != null && l == -1;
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
        // Both checks must pass. For example, an accepted size with LONG_KEY absent still returns
        // null.
        if (!UriChecks.isSizeAccepted(i, i2) || !this.hasNoTimeout(options)) {
            return null;
        } else {
            return new Loader.LoadRequest(new ModelKey(uri), UriFetchers.forMediaStoreUri(this.context, uri));
        }
    }

    public boolean handlesUri(Uri uri) {
        return UriChecks.supportsMediaStoreUri(uri);
    }

    public static class Factory implements LoaderFactory {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public Loader build(LoaderRegistry multiFactory) {
            return new MediaStoreUriLoader(this.context);
        }

    }

}
