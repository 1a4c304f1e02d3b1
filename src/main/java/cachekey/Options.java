/*
 * Stores option values keyed by Option and serves as a cache key. Equality and hash come straight
 * from the backing map. The disk-cache digest is built by letting each stored option write its own
 * value, in the map's index order. An unset option reads as its default.
 */
package cachekey;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
    private final androidx.collection.ArrayMap values = new CachedHashCodeArrayMap();

    private static void updateDigest(Option option, Object value, MessageDigest messageDigest) {
        option.update(value, messageDigest);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < this.values.size(); i++) {
            updateDigest((Option) this.values.keyAt(i), this.values.valueAt(i), messageDigest);
        }
    }

    public Object get(Option option) {
        // containsKey is checked instead of testing get for null, so an option explicitly set to
        // null returns null rather than its default.
        return this.values.containsKey(option) ? this.values.get(option) : option.getDefaultValue();
    }

    public void putAll(Options options) {
        // Entries from the other instance overwrite equal keys here, and options set only in this
        // instance are kept.
        this.values.putAll((androidx.collection.SimpleArrayMap) options.values);
    }

    public Options set(Option option, Object value) {
        this.values.put(option, value);
        return this;
    }

    public boolean equals(Object object) {
        if (object instanceof Options) {
            return this.values.equals(((Options) object).values);
        }
        return false;
    }

    public int hashCode() {
        return this.values.hashCode();
    }

    public String toString() {
        return "Options{values=" + this.values + '}';
    }
}
