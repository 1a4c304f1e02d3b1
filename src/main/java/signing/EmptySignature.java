/*
 * A Glide Key singleton whose updateDiskCacheKey writes nothing, so it adds no bytes to a
 * disk-cache digest. Only the one private instance exists.
 */
package signing;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance() {
        return instance;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // no-op
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

    private EmptySignature() {
        // singleton
    }
}
