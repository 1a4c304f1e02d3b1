/*
 * Key that records a base key and a conversion function, matching either itself or that base. When
 * built on another b_2, it takes that key's base instead, so nesting always points at the
 * outermost non-b_2 key.
 */
package i5;

import app.callbacks.l_2;

public abstract class b_2 implements i_2.c_2 {
   private final l_2 a_5;
   private final i_2.c_2 b;

   public b_2(i_2.c_2 baseKey, l_2 safeCast) {
      s5.l_2.e(baseKey, "baseKey");
      s5.l_2.e(safeCast, "safeCast");
      this.a_5 = safeCast;
      this.b = baseKey instanceof b_2 ? ((b_2)baseKey).b : baseKey;
   }

   public final boolean a(i_2.c_2 key) {
      s5.l_2.e(key, "key");
      return key == this || this.b == key;
   }

   public final i_2.b_2 b(i_2.b_2 element) {
      s5.l_2.e(element, "element");
      // The function's result is cast to i_2.b_2, so a result of any other type throws
      // ClassCastException.
      return (i_2.b_2)this.a_5.invoke(element);
   }
}
