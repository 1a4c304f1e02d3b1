/*
 * Holds one key given at construction and returns it from getKey, handing N, Q, f and n, with this
 * instance, to the matching static helpers on i_2.b_2.a_2, so a subclass only supplies its own
 * behaviour.
 */
package i5;

import app.callbacks.p_2;

import s5.l_2;

public abstract class a_2
implements i_2.b_2 {
   private final i_2.c_2 a_5;

   public a_2(i_2.c_2 key) {
      l_2.e(key, "key");
      this.a_5 = key;
   }

   @Override
   public i_2 N(i_2.c_2 key) {
      return i_2.b_2.a_2.c(this, key);
   }

   @Override
   public i_2 Q(i_2 context) {
      return i_2.b_2.a_2.d(this, context);
   }

   @Override
   public i_2.b_2 f(i_2.c_2 key) {
      return i_2.b_2.a_2.b(this, key);
   }

   @Override
   public i_2.c_2 getKey() {
      return this.a_5;
   }

   @Override
   public Object n(Object initial, p_2 operation) {
      return i_2.b_2.a_2.a(this, initial, operation);
   }
}
