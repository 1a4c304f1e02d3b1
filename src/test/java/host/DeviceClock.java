package host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.robolectric.shadows.ShadowSystem;

/**
 * The device's clock where the app reads it through the JDK (host.DeviceRunner points the app's {@code new Date()}
 * and {@code new Timer(...)} here): a Date of the device's time, and a Timer whose tasks fall due by the device's
 * clock, the one that the start's wait and clock steps move. Needs java.util opened to it (the start's JVM option).
 */
public final class DeviceClock {
    private DeviceClock() {
    }

    public static Date date() {
        return new Date(ShadowSystem.currentTimeMillis());
    }

    /** A java.util.Timer whose own thread runs each task when the device's clock reaches it, repeating ones again. */
    public static class Timer extends java.util.Timer {
        private static final int CANCELLED = 3;
        /** Waiting tasks: the task, its device time, its period (0: once), fixed rate or not. */
        private final List<Object[]> waiting = new ArrayList<>();
        private volatile boolean cancelled;

        public Timer() {
            this("Timer", false);
        }

        public Timer(boolean daemon) {
            this("Timer", daemon);
        }

        public Timer(String name) {
            this(name, false);
        }

        public Timer(String name, boolean daemon) {
            super(name, true);
            Thread thread = new Thread(this::runDueTasks, name);
            thread.setDaemon(daemon);
            thread.start();
        }

        @Override
        public void schedule(TimerTask task, long delay) {
            add(task, ShadowSystem.currentTimeMillis() + delay, 0, false);
        }

        @Override
        public void schedule(TimerTask task, Date time) {
            add(task, time.getTime(), 0, false);
        }

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            add(task, ShadowSystem.currentTimeMillis() + delay, period, false);
        }

        @Override
        public void schedule(TimerTask task, Date firstTime, long period) {
            add(task, firstTime.getTime(), period, false);
        }

        @Override
        public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
            add(task, ShadowSystem.currentTimeMillis() + delay, period, true);
        }

        @Override
        public void scheduleAtFixedRate(TimerTask task, Date firstTime, long period) {
            add(task, firstTime.getTime(), period, true);
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (waiting) {
                waiting.clear();
            }
            super.cancel();
        }

        @Override
        public int purge() {
            synchronized (waiting) {
                int before = waiting.size();
                waiting.removeIf(w -> state((TimerTask) w[0]) == CANCELLED);
                return before - waiting.size();
            }
        }

        private void add(TimerTask task, long when, long period, boolean fixedRate) {
            if (cancelled) throw new IllegalStateException("Timer already cancelled.");
            if (state(task) != 0) throw new IllegalStateException("Task already scheduled or cancelled");
            setState(task, 1);
            synchronized (waiting) {
                waiting.add(new Object[] {task, when, period, fixedRate});
            }
        }

        private void runDueTasks() {
            while (!cancelled) {
                Object[] due = null;
                synchronized (waiting) {
                    for (Object[] w : waiting) {
                        if ((Long) w[1] <= ShadowSystem.currentTimeMillis() && (due == null || (Long) w[1] < (Long) due[1])) due = w;
                    }
                    if (due != null) waiting.remove(due);
                }
                if (due == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                TimerTask task = (TimerTask) due[0];
                if (state(task) == CANCELLED) continue;
                long period = (Long) due[2];
                if (period > 0) {
                    long next = (Boolean) due[3] ? (Long) due[1] + period : ShadowSystem.currentTimeMillis() + period;
                    synchronized (waiting) {
                        waiting.add(new Object[] {task, next, period, due[3]});
                    }
                } else {
                    setState(task, 2);
                }
                task.run();
            }
        }

        private static int state(TimerTask task) {
            try {
                return stateField().getInt(task);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void setState(TimerTask task, int state) {
            try {
                stateField().setInt(task, state);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Field stateField() throws NoSuchFieldException {
            Field field = TimerTask.class.getDeclaredField("state");
            field.setAccessible(true);
            return field;
        }
    }
}
