/*
 * Fetches typefaces for a font request and caches each success in sTypefaceCache, under the
 * request id joined with a style index. The blocking path runs the fetch on the calling thread or
 * on the shared executor, and waits for it. The asynchronous path merges callers under sLock: the
 * first caller for a key registers a reply list in sPendingReplies and starts one fetch, and later
 * callers just append to that list. When the fetch finishes, it removes the list and hands one
 * result to every reply. Each outcome is a TypefaceResult, where status 0 means success.
 */
package fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import fonts.FontsContract.FontFamilyResult;
import fonts.FontsContract.FontInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import util.Consumer;

abstract class FontRequestWorker {
    static final androidx.collection.h_2<String, Typeface> sTypefaceCache = new androidx.collection.h_2(16);
    private static final ExecutorService sExecutor = RequestExecutor.createDefaultExecutor("fonts-androidx", 10, 10000);
    static final Object sLock = new Object();
    /**
     * Reply lists per cache id for fetches still running; read and written only while sLock is
     * held.
     */
    static final androidx.collection.i_2<String, ArrayList<Consumer<TypefaceResult>>> sPendingReplies = new androidx.collection.i_2<>();

    static final class TypefaceResult {
        final Typeface typeface;
        final int statusCode;

        TypefaceResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        boolean isSuccess() {
            return this.statusCode == 0;
        }
    }

    FontRequestWorker() {
    }

    /**
     * Example: a request whose id is "abc" with i = 1 gives "abc-1", so each style index is cached
     * separately.
     */
    private static String createCacheId(AddFilesTask request, int i) {
        return request.getId() + "-" + i;
    }

    // Maps the provider status and the first failing font result code to a single status
    private static int getStatusFromResult(FontFamilyResult fontFamilyResult) {
        // Provider status 1 becomes -2, and any other nonzero provider status becomes -3, before
        // the fonts are looked at.
        if (fontFamilyResult.getStatusCode() != 0) {
            return fontFamilyResult.getStatusCode() != 1 ? -3 : -2;
        } else {
            FontInfo[] fonts = fontFamilyResult.getFonts();
            if (fonts == null || fonts.length == 0) {
                return 1;
            }
            int i2 = 0;
            // The first font with a nonzero code decides. Negative codes collapse to -3 and
            // positive ones pass through, so codes {0, 2, -1} give 2. If every code is 0, the
            // result is 0.
            for (FontInfo resultCode : fonts) {
                i2 = resultCode.getResultCode();
                if (i2 != 0) {
                    if (i2 < 0) {
                        return -3;
                    }
                    return i2;
                }
            }
            return i2;
        }
    }

    static TypefaceResult fetchFont(String str, Context context, AddFilesTask request, int i) {
        androidx.collection.h_2<String, Typeface> cache = sTypefaceCache;
        // A cache hit returns without contacting the provider.
        Typeface typeface = cache.get(str);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }

        FontFamilyResult fontFamilyResult;
        try {
            fontFamilyResult = PlaylistFragment.fetchFontFamily(context, request, null);
        } catch (PackageManager.NameNotFoundException unused) {
            return new TypefaceResult(-1);
        }

        int statusFromResult = getStatusFromResult(fontFamilyResult);
        if (statusFromResult != 0) {
            return new TypefaceResult(statusFromResult);
        }
        Typeface fetched = androidx.core.graphics.g_2.b(context, null, fontFamilyResult.getFonts(), i);
        // Only a non-null typeface is cached; a null one reports -3, and the next call tries
        // again.
        if (fetched != null) {
            cache.put(str, fetched);
            return new TypefaceResult(fetched);
        }
        return new TypefaceResult(-3);
    }

    static Typeface loadFontAsync(Context context, AddFilesTask request, int i, Executor executor, CallbackWithHandler callback) {
        String createCacheId = createCacheId(request, i);
        // A cache hit invokes the callback at once on the calling thread, and it is the only case
        // where this method returns a non-null typeface.
        Typeface typeface = sTypefaceCache.get(createCacheId);
        if (typeface != null) {
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }
        // Wraps the caller's callback so that a null result is delivered as status -3.
        Consumer<TypefaceResult> reply = new Consumer<TypefaceResult>() {
            public void onResult(TypefaceResult typefaceResult) {
                callback.onTypefaceResult(typefaceResult == null ? new TypefaceResult(-3) : typefaceResult);
            }

            @Override
            public void accept(TypefaceResult typefaceResult) {
                onResult(typefaceResult);
            }
        };
        // Registration shares sLock with the completion handler below, so a caller either joins
        // the list of a fetch that has not finished or starts a new one.
        synchronized (sLock) {
            ArrayList arrayList = sPendingReplies.get(createCacheId);
            if (arrayList != null) {
                arrayList.add(reply);
                // A fetch for this key is already running and its result will reach this reply, so
                // no second fetch starts.
                return null;
            }
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(reply);
            sPendingReplies.put(createCacheId, arrayList2);
        }
        Callable<TypefaceResult> fetchTask = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    // Any Throwable from the fetch becomes status -3, so waiting replies still get
                    // an answer.
                    return FontRequestWorker.fetchFont(createCacheId, context, request, i);
                } catch (Throwable unused) {
                    return new TypefaceResult(-3);
                }
            }
        };
        // A null executor falls back to the shared one.
        if (executor == null) {
            executor = sExecutor;
        }
        RequestExecutor.execute(executor, fetchTask, new Consumer<TypefaceResult>() {
            public void onResult(TypefaceResult typefaceResult) {
                ArrayList arrayList2;
                synchronized (sLock) {
                    arrayList2 = sPendingReplies.get(createCacheId);
                    if (arrayList2 == null) {
                        return;
                    }
                    // Removing the entry lets the next request for this key start a fresh fetch.
                    // The replies are invoked only after the lock is released, so callbacks run
                    // without holding sLock.
                    sPendingReplies.remove(createCacheId);
                }
                for (int i = 0; i < arrayList2.size(); i++) {
                    ((Consumer) arrayList2.get(i)).accept(typefaceResult);
                }
            }

            @Override
            public void accept(TypefaceResult typefaceResult) {
                onResult(typefaceResult);
            }
        });
        return null;
    }

    static Typeface loadFontSync(Context context, AddFilesTask request, CallbackWithHandler callback, int i, int i2) {
        String createCacheId = createCacheId(request, i);
        // As on the async path, a cache hit calls back immediately. This path neither joins nor
        // registers pending async fetches.
        Typeface typeface = sTypefaceCache.get(createCacheId);
        if (typeface != null) {
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }
        final Context context2 = context;
        final AddFilesTask fontRequest = request;
        final int i3 = i;
        final String str = createCacheId;
        Callable<TypefaceResult> fetchTask = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return FontRequestWorker.fetchFont(str, context2, fontRequest, i3);
            }
        };
        // An i2 of -1 runs the fetch directly on the calling thread, with no executor involved.
        if (i2 == -1) {
            TypefaceResult typefaceResult = FontRequestWorker.fetchFont(str, context2, fontRequest, i3);
            callback.onTypefaceResult(typefaceResult);
            return typefaceResult.typeface;
        }
        try {
            // keeps the InterruptedException handler reachable for the compiler
            if (false) {
                throw (InterruptedException) null;
            }
            // Otherwise the fetch always goes to the shared executor, never a caller-supplied one.
            // i2 is handed to RequestExecutor.submit while this thread waits for it to return.
            TypefaceResult typefaceResult2 = (TypefaceResult) RequestExecutor.submit(sExecutor, fetchTask, i2);
            callback.onTypefaceResult(typefaceResult2);
            return typefaceResult2.typeface;
        } catch (InterruptedException unused) {
            // An interrupt while waiting reports -3 and returns null.
            callback.onTypefaceResult(new TypefaceResult(-3));
            return null;
        }
    }
}
