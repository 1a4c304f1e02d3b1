package j5;

public enum a_2
{
   /**
    * Constant order fixes ordinals and the order of values() used for e.
    */
   COROUTINE_SUSPENDED, UNDECIDED, RESUMED;

   private static final l5.a_2 e = l5.b_2.a(values());
}
