package host;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.Function;

/**
 * The start's runner: the device has one clock. The app's own packages (those of src/main/java) and
 * WorkManager are instrumented, so their System.currentTimeMillis() reads the sandbox's clock, the one
 * that the main looper's idling moves; their Calendar.getInstance() is set to that clock too.
 */
public class DeviceRunner extends RobolectricTestRunner {
    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        try (Stream<Path> top = Files.list(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) top::iterator) {
                String name = p.getFileName().toString();
                if (name.equals("kotlinx")) continue; // leftovers of the coroutines library, not the app's
                if (name.equals("com") || name.equals("net")) {
                    try (Stream<Path> sub = Files.list(p)) { sub.forEach(s -> builder.addInstrumentedPackage(name + "." + s.getFileName() + ".")); }
                } else builder.addInstrumentedPackage(name + ".");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        builder.addInstrumentedPackage("androidx.work.");
        return builder.build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> all = new ArrayList<>(super.findInterceptors());
        all.add(new DeviceCalendar());
        return all;
    }

    /** Calendar.getInstance(...) at the sandbox's clock (made again inside the sandbox, so it needs its own class). */
    public static class DeviceCalendar extends Interceptor {
        public DeviceCalendar() {
            super(new MethodRef(Calendar.class, "getInstance"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(DeviceCalendar.class, name, type);
        }

        public static Calendar getInstance() {
            return now(Calendar.getInstance());
        }

        public static Calendar getInstance(TimeZone zone) {
            return now(Calendar.getInstance(zone));
        }

        public static Calendar getInstance(Locale locale) {
            return now(Calendar.getInstance(locale));
        }

        public static Calendar getInstance(TimeZone zone, Locale locale) {
            return now(Calendar.getInstance(zone, locale));
        }

        private static Calendar now(Calendar calendar) {
            calendar.setTimeInMillis(ShadowSystem.currentTimeMillis());
            return calendar;
        }
    }
}
