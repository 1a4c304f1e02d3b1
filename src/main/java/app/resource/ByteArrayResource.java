package app.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * Resource over a byte array. Its size is the array length, so a 1024-byte array reports 1024.
 */
public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = (byte[]) Preconditions.checkNotNull(bytes);
    }

    // Class of the held resource.
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    // Size of the held resource in bytes.
    @Override
    public int getSize() {
        return this.bytes.length;
    }

    // Nothing to release for a plain byte array.
    @Override
    public void recycle() {
    }
}
