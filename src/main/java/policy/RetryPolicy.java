/*
 * Policy holding an int priority, which is -1 when the no-argument constructor is used.
 */
package policy;

public class RetryPolicy implements Policy {
    private final int priority;

    public RetryPolicy() {
        this(-1);
    }

    public RetryPolicy(int priority) {
        this.priority = priority;
    }
}
