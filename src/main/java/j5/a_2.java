/*
 * Three named states, plus an entries list built once from values().
 */
package j5;

public enum a_2
{
   COROUTINE_SUSPENDED, UNDECIDED, RESUMED;

   private static final kotlin.enums.EnumEntries e = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
