package app.resource;

import t2.Preconditions;

import z1.Resource;

/**
 * Resource over a byte array. Its size is the array length, so a 1024-byte array reports 1024.
 */
public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = (byte[]) Preconditions.d(bytes);
    }

    // Class of the held resource.
    @Override
    public Class<byte[]> c() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    // Size of the held resource in bytes.
    @Override
    public int b() {
        return this.bytes.length;
    }

    // Nothing to release for a plain byte array.
    @Override
    public void a() {
    }
}
