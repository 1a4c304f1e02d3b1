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
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.internal.bytecode.MutableClass;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.Function;

/**
 * The start's runner: the device has one clock. The app's own packages (those of src/main/java) and
 * WorkManager are instrumented, so their System.currentTimeMillis() reads the sandbox's clock, the one
 * that the main looper's idling moves; their Calendar.getInstance() is set to that clock too, and the app's
 * new Date() and new Timer(...) are host.DeviceClock's.
 */
public class DeviceRunner extends RobolectricTestRunner {
    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(ClassInstrumentor.class, new DeviceInstrumentor()).build());
    }

    /** The app's {@code new Date()} and {@code new Timer(...)} become host.DeviceClock's, on the device's clock. */
    static class DeviceInstrumentor extends ClassInstrumentor {
        @Override
        public void instrument(MutableClass mutableClass) {
            for (MethodNode method : mutableClass.getMethods()) {
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn instanceof TypeInsnNode && insn.getOpcode() == Opcodes.NEW && ((TypeInsnNode) insn).desc.equals("java/util/Timer")) {
                        ((TypeInsnNode) insn).desc = "host/DeviceClock$Timer";
                    } else if (insn instanceof MethodInsnNode && insn.getOpcode() == Opcodes.INVOKESPECIAL && ((MethodInsnNode) insn).name.equals("<init>")) {
                        MethodInsnNode call = (MethodInsnNode) insn;
                        AbstractInsnNode dup = call.getPrevious();
                        if (call.owner.equals("java/util/Date") && call.desc.equals("()V") && dup.getOpcode() == Opcodes.DUP
                                && dup.getPrevious() instanceof TypeInsnNode && ((TypeInsnNode) dup.getPrevious()).desc.equals("java/util/Date")) {
                            method.instructions.remove(dup.getPrevious());
                            method.instructions.remove(dup);
                            method.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC, "host/DeviceClock", "date", "()Ljava/util/Date;", false));
                        } else if (call.owner.equals("java/util/Timer") && !mutableClass.classNode.superName.equals("java/util/Timer")) {
                            call.owner = "host/DeviceClock$Timer";
                        }
                    }
                }
            }
            super.instrument(mutableClass);
        }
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
