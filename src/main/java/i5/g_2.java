/*
 * Passes block, object and completion through j5.b_2.a and then j5.b_2.b, and calls d on the
 * returned e_2 with f5.l_2.b(r_2.a).
 */
package i5;

import f5.r_2;

import app.callbacks.p_2;

import s5.l_2;

public abstract class g_2 {
   public static final void a(p_2 block, Object object, e_2 completion) {
      l_2.e(block, "<this>");
      l_2.e(completion, "completion");
      e_2 continuation = j5.b_2.b(j5.b_2.a(block, object, completion));
      f5.l_2.a_2 companion = f5.l_2.b;
      continuation.d(f5.l_2.b(r_2.a));
   }
}
