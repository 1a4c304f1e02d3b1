/*
 * Holds ignore, which accepts a collector and does nothing with it.
 */
package channel;

abstract class NoOpFlows {
    public static final void ignore(Collector collector) {
        // no-op
    }
}
