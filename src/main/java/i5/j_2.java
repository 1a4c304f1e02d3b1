/*
 * Single shared instance of i_2 that holds no elements: f finds nothing, N returns this unchanged,
 * Q returns the other context, n returns initial without running the operation, and toString
 * returns "EmptyCoroutineContext".
 */
package i5;

import java.io.Serializable;

import app.callbacks.p_2;

import s5.l_2;

public final class j_2 implements i_2, Serializable {
   public static final j_2 a = new j_2();

   private j_2() {
   }

   @Override
   public int hashCode() {
      // A constant hash fits a class with one instance reached through the static field a.
      return 0;
   }

   @Override
   public i_2 N(i_2.c_2 key) {
      l_2.e(key, "key");
      return this;
   }

   @Override
   public i_2 Q(i_2 context) {
      l_2.e(context, "context");
      return context;
   }

   @Override
   public i_2.b_2 f(i_2.c_2 key) {
      l_2.e(key, "key");
      return null;
   }

   @Override
   public Object n(Object initial, p_2 operation) {
      l_2.e(operation, "operation");
      return initial;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }
}
