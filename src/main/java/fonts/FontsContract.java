/*
 * Describes a font provider's answer as a family result that holds a status and per-font entries.
 * It also offers requestFont as the entry point, which wraps the caller's callback with a handler
 * and sends the request to FontRequestWorker's blocking or asynchronous load.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;

import util.Preconditions;

public abstract class FontsContract {

    public static class FontInfo {
        private final boolean italic;
        /**
         * Read by FontRequestWorker: 0 means usable, a negative value fails the request with -3,
         * and a positive value fails it with that value.
         */
        private final int resultCode;
        private final int ttcIndex;
        private final Uri uri;
        private final int weight;

        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            this.uri = (Uri) Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return this.resultCode;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public Uri getUri() {
            return this.uri;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }
    }

    public static class FontFamilyResult {
        private final FontInfo[] fonts;
        /**
         * 0 lets the fonts be used; the worker turns 1 into -2 and any other nonzero value into
         * -3.
         */
        private final int statusCode;

        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            // fonts may be null, and the worker treats null and empty alike, as status 1.
            this.fonts = fonts;
        }

        static FontFamilyResult create(int i, FontInfo[] fontInfoArr) {
            return new FontFamilyResult(i, fontInfoArr);
        }

        public FontInfo[] getFonts() {
            return this.fonts;
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }

    public static Typeface requestFont(final Context context, final AddFilesTask request, final int i, final boolean z, final int i2, final Handler handler, final FontRequestCallback FontRequestCallback) {
        CallbackWithHandler callbackWithHandler = new CallbackWithHandler(FontRequestCallback, handler);
        // With z set, the call waits and returns the typeface on success or null on failure, and
        // an i2 of -1 makes it fetch on this thread. Without z, it returns a typeface only on a
        // cache hit and otherwise returns null, with the result arriving through the callback.
        if (z) {
            return FontRequestWorker.loadFontSync(context, request, callbackWithHandler, i, i2);
        }
        return FontRequestWorker.loadFontAsync(context, request, i, null, callbackWithHandler);
    }

    public static abstract class FontRequestCallback {

        public abstract void onTypefaceRequestFailed(int i);

        public abstract void onTypefaceRetrieved(Typeface typeface);
    }
}
