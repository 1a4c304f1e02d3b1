/*
 * Closeable body type whose subclasses supply a length through e and a t6.e_2 source through s;
 * close passes that source to j6.c_2.d. The static factories build an anonymous subclass that
 * returns the given values.
 */
package i6;

import java.io.Closeable;

public abstract class a0_2
implements Closeable {
   public static a0_2 f(final t_2 contentType, final long contentLength, final t6.e_2 source) {
      if (source != null) {
         return new a0_2(){

            @Override
            public long e() {
               return contentLength;
            }

            @Override
            public t6.e_2 s() {
               return source;
            }
         };
      }
      // A null source is rejected here rather than when s is first used.
      throw new NullPointerException("source == null");
   }

   public static a0_2 n(t_2 contentType, byte[] bytes) {
      t6.c_2 buffer = new t6.c_2().write(bytes);
      // The length reported by e is the byte count, so a 5-byte array gives 5.
      return a0_2.f(contentType, bytes.length, buffer);
   }

   public abstract long e();

   public abstract t6.e_2 s();

   @Override
   public void close() {
      j6.c_2.d(this.s());
   }
}
