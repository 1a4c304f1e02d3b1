/*
 * A work request built from OneTimeWorkRequestBuilder. The constructor passes builder.e(),
 * builder.h() and builder.f() to the WorkRequest base. create makes a request from just a worker
 * class by calling b() on a fresh builder and casting the result.
 */
package app.work;

import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OneTimeWorkRequest extends WorkRequest {
    public static final WorkRequestCompanion Companion = new WorkRequestCompanion(null);

    public OneTimeWorkRequest(OneTimeWorkRequestBuilder builder) {
        super(builder.e(), builder.h(), builder.f());
        Intrinsics.checkNotNullParameter(builder, "builder");
    }

    public static final OneTimeWorkRequest create(Class workerClass) {
        return Companion.create(workerClass);
    }

    public static final class OneTimeWorkRequestBuilder extends WorkRequestBuilder {
        public OneTimeWorkRequestBuilder(Class workerClass) {
            super(workerClass);
            Intrinsics.checkNotNullParameter(workerClass, "workerClass");
        }

        @Override
        public OneTimeWorkRequestBuilder g() {
            return this;
        }

        // Builds the request; backoff criteria are not allowed on idle mode jobs.
        @Override
        public OneTimeWorkRequest c() {
            // The build throws only when d() is true, the API level is 23 or higher and h().j.j()
            // is true. Below API 23 this check never throws.
            if ((!d() || Build.VERSION.SDK_INT < 23 || !h().j.j()) ? false : true) {
                throw new IllegalArgumentException("Cannot set backoff criteria on an idle mode job".toString());
            }
            return new OneTimeWorkRequest(this);
        }
    }

    public static final class WorkRequestCompanion {
        public WorkRequestCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final OneTimeWorkRequest create(Class workerClass) {
            Intrinsics.checkNotNullParameter(workerClass, "workerClass");
            return (OneTimeWorkRequest) new OneTimeWorkRequestBuilder(workerClass).b();
        }

        private WorkRequestCompanion() {
        }
    }
}
