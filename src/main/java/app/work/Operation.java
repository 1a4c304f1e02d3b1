/*
 * Reports an operation's state as one of three State subclasses: Success, InProgress, or Failure
 * carrying the error. Success and InProgress have private constructors, so SUCCESS and IN_PROGRESS
 * are their shared instances.
 */
package app.work;

public interface Operation {
    public static final State.Success SUCCESS = new State.Success();
    public static final State.InProgress IN_PROGRESS = new State.InProgress();

    public static abstract class State {
        /**
         * Package-private, so no class outside this package can add a state.
         */
        State() {
        }

        public static final class Failure extends State {
            private final Throwable error;

            public Failure(Throwable error) {
                this.error = error;
            }

            @Override
            public String toString() {
                return "FAILURE (" + this.error.getMessage() + ")";
            }
        }

        public static final class InProgress extends State {
            @Override
            public String toString() {
                return "IN_PROGRESS";
            }

            private InProgress() {
            }
        }

        public static final class Success extends State {
            @Override
            public String toString() {
                return "SUCCESS";
            }

            private Success() {
            }
        }
    }
}
