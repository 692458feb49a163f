/*
 * Schedules and cancels WorkManager work as one-off GcmNetworkManager tasks bound to
 * WorkManagerGcmService. The constructor refuses to build unless the Play Services availability
 * check returns 0, then keeps one GcmNetworkManager that both paths use. schedule turns each
 * WorkSpec into an OneoffTask.Builder with the WorkSpec id set on it and copies its network and
 * charging constraints in. It runs the builder's checks before constructing the task, then hands
 * the task over while holding the manager's monitor. cancel takes a work id string and addresses
 * the same service component.
 */
package androidx.work.impl.background.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.NetworkType;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ru.rave.lib.common.zhopy.core.sosi.TaskHelper;
import ru.rave.lib.common.zhopy.core.sosi.Logger;
import ru.rave.lib.common.zhopy.core.sosi.RetryPolicy;
import ru.rave.lib.common.zhopy.core.sosi.Scheduler;
import ru.rave.lib.common.zhopy.core.sosi.Preconditions;
import ru.rave.lib.common.zhopy.core.sosi.Constraints;
import ru.rave.lib.common.zhopy.core.sosi.TraceSection;
import ru.rave.lib.common.zhopy.core.sosi.ApiHolder;
import ru.rave.lib.common.zhopy.core.sosi.WorkSpec;
import ru.rave.lib.common.zhopy.core.sosi.ApiVersion;

public class GcmScheduler implements Scheduler {
    public static final int ZERO_VALUE = 0;
    /**
     * Obtained once in the constructor; schedule synchronizes on this instance, so concurrent
     * schedule calls are serialized on it.
     */
    public final GcmNetworkManager gcmManager;
    public final TaskHelper helper;
    static {
        Logger.tagWithPrefix("GcmScheduler");
    }
    /**
     * Fails fast with IllegalStateException when checkAvailability returns anything but 0, so an
     * instance exists only where that check passed.
     */
    public GcmScheduler(final Context context) {
        final Object lock = ApiHolder.lock;
        if (!((ApiHolder.instance.checkAvailability(context, ApiVersion.minimum) == 0))) {
            throw new IllegalStateException("Google Play Services not available");
        }
        this.gcmManager = GcmNetworkManager.getInstance(context);
        this.helper = new TaskHelper();
    }

    @Override
    public void cancel(final String s) {
        Objects.requireNonNull(Logger.get());
        final GcmNetworkManager gcmManager = this.gcmManager;
        Objects.requireNonNull(gcmManager);
        // Names WorkManagerGcmService, the same service class schedule sets on every builder.
        final ComponentName componentName = new ComponentName(gcmManager.ʻ, WorkManagerGcmService.class);
        final TraceSection traceSection = new TraceSection("nts:client:cancel:".concat(String.valueOf(s)));
        try {
            GcmNetworkManager.ʼ(s);
            gcmManager.ˆ(componentName.getClassName());
            gcmManager.ʾ().ʽ(componentName, s);
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                GcmNetworkManager.ʽ(t, traceSection);
            }
        }
        GcmNetworkManager.ʽ(null, traceSection);
    }

    @Override
    public void schedule(final WorkSpec... array) {
        // Each WorkSpec is built and handed over on its own; an IllegalArgumentException on one
        // stops the loop, and the earlier ones stay scheduled.
        for (int length = array.length, i = 0; i < length; ++i) {
            final WorkSpec workSpec = array[i];
            Objects.requireNonNull(this.helper);
            final Bundle extras = new Bundle();
            // Stores the WorkSpec generation in the task extras under a fixed key.
            extras.putInt("androidx.work.impl.background.gcm.GENERATION", workSpec.generation);
            final OneoffTask.Builder builder = new OneoffTask.Builder();
            builder.ʼ = WorkManagerGcmService.class.getName();
            builder.ʽ = workSpec.id;
            builder.ʾ = true;
            builder.ˊ = extras;
            builder.ʿ = false;
            final TimeUnit seconds = TimeUnit.SECONDS;
            final long currentTimeMillis = System.currentTimeMillis();
            final TimeUnit millis = TimeUnit.MILLISECONDS;
            final long nowSeconds = seconds.convert(currentTimeMillis, millis);
            // Both times are truncated to whole seconds before subtracting, and a past run time
            // clamps to 0. Example: now 1,000,000 ms gives 1000 s, next run 1,030,999 ms gives
            // 1030 s, so the offset is 30 and the window is 30 to 35.
            final long offset = Math.max(seconds.convert(workSpec.calculateNextRunTime(), millis) - nowSeconds, 0L);
            builder.ˋ = offset;
            // The window is always five seconds wide, running from the offset to the offset plus
            // 5.
            builder.ˎ = 5L + offset;
            builder.ˆ = false;
            // 2 is the value kept when there are no constraints, and it is also the value that
            // later forbids required URIs.
            builder.ʻ = 2;
            if (workSpec.hasConstraints()) {
                final Constraints constraints = workSpec.constraints;
                final NetworkType networkType = constraints.requiredNetworkType;
                // Map the WorkManager network type to the GCM network state
                switch (networkType.ordinal()) {
                    // Branches on ordinal, so the mapping follows the declaration order of
                    // NetworkType: ordinal 0 gives 2, ordinal 2 gives 1, and ordinals 1, 3 and 4
                    // give 0.
                    case 0:
                        builder.ʻ = 2;
                        break;
                    case 1:
                    case 3:
                    case 4:
                        builder.ʻ = 0;
                        break;
                    case 2:
                        builder.ʻ = 1;
                        break;
                    // Any other ordinal ends with the value 2 that was set before the switch.
                    default:
                        if (Build.VERSION.SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED) {
                            builder.ʻ = 2;
                        }
                        break;
                }
                // The charging requirement is copied only when constraints exist; otherwise it
                // stays false from above.
                builder.ˆ = constraints.requiresCharging;
            }

            // Validate the task before building it
            Preconditions.check(builder.ʼ != null, "Must provide an endpoint for this task by calling setService(ComponentName).");
            // Passes the WorkSpec id through the same static call that cancel applies to its
            // argument.
            GcmNetworkManager.ʼ(builder.ʽ);
            final RetryPolicy retryPolicy = builder.ˉ;
            if (retryPolicy != null) {
                final int policy = retryPolicy.policy;
                // A null policy passes; any policy that is set must be 0 or 1.
                if (policy != 1 && policy != 0) {
                    throw new IllegalArgumentException("Must provide a valid RetryPolicy: " + policy);
                }
            }
            if (builder.ʿ) {
                Task.ʻ(builder.ˊ);
            }
            // Required URIs are rejected when the network value is 2, so they can only pair with 0
            // or 1.
            if (!builder.ˈ.isEmpty() && builder.ʻ == 2) {
                throw new IllegalArgumentException("Required URIs may not be used with NETWORK_STATE_ANY");
            }
            // Each URI needs a non-empty host other than the literal "null". "tcp" needs a port
            // from 1 to 65535, and "ping" must have none (getPort returns -1 when the port is
            // absent). Any other scheme fails, including a missing one.
            for (final Uri uri : builder.ˈ) {
                if (uri == null) {
                    throw new IllegalArgumentException("Null URI");
                }
                final String scheme = uri.getScheme();
                final String host = uri.getHost();
                if (TextUtils.isEmpty(host) || "null".equals(host)) {
                    throw new IllegalArgumentException("URI hostname is required");
                }
                final int port;
                try {
                    // A malformed port surfaces as NumberFormatException and is rethrown as
                    // IllegalArgumentException carrying its message.
                    port = uri.getPort();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid port number: ".concat(String.valueOf(e.getMessage())));
                }
                if ("tcp".equals(scheme)) {
                    if (port <= 0 || port > 65535) {
                        throw new IllegalArgumentException("Invalid required URI port: " + uri.getPort());
                    }
                    continue;
                }
                if (!"ping".equals(scheme)) {
                    throw new IllegalArgumentException("Unsupported required URI scheme: ".concat(String.valueOf(scheme)));
                }
                if (port != -1) {
                    throw new IllegalArgumentException("Ping does not support port numbers");
                }
            }
            final long windowStart = builder.ˋ;
            final long windowEnd = builder.ˎ;
            if (windowStart == -1L || windowEnd == -1L) {
                throw new IllegalArgumentException("Must specify an execution window using setExecutionWindow.");
            }
            if (windowStart >= windowEnd) {
                throw new IllegalArgumentException("Window start must be shorter than window end.");
            }

            // Reached only after every check above has passed for this builder.
            final OneoffTask task = new OneoffTask(builder, null);
            final Logger logger = Logger.get();
            workSpec.toString();
            task.toString();
            Objects.requireNonNull(logger);
            final GcmNetworkManager gcmManager = this.gcmManager;

            synchronized (gcmManager) {
                final TraceSection traceSection = new TraceSection("nts:client:schedule:".concat(String.valueOf(task.ـ)));
                try {
                    gcmManager.ˆ(task.י);
                    if (gcmManager.ʾ().ʾ(task)) {
                        // Sets the entry for task.ـ to true only if the map found under task.י
                        // already holds that key; no map or key is created here.
                        final Map<String, Boolean> map = gcmManager.ʼ.get(task.י);
                        if (map != null && map.containsKey(task.ـ)) {
                            map.put(task.ـ, true);
                        }
                    }
                } catch (Throwable t) {
                    try {
                        throw t;
                    } finally {
                        GcmNetworkManager.ʽ(t, traceSection);
                    }
                }

                GcmNetworkManager.ʽ(null, traceSection);
            }
        }
    }

    @Override
    public boolean hasLimitedSlots() {
        return true;
    }
}
