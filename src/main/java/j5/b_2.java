/*
 * Static entry points that forward every argument unchanged to c_2 or d_2 and return their results
 * directly.
 */
package j5;

import kotlin.coroutines.context.e_2;

import app.callbacks.p_2;

public abstract class b_2 extends d_2
{
   public static e_2 a(final p_2 block, final Object receiver,
                       final e_2 completion)
   {
      return c_2.a(block, receiver, completion);
   }

   public static e_2 b(final e_2 completion)
   {
      return c_2.b(completion);
   }

   public static Object c()
   {
      return d_2.c();
   }
}
