package com.LansaLix.plugins.MLView.MLinkGroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * Host limits, not the app's: SDK 35's ActivityThread asks a package manager Robolectric lacks
 * whether a child activity is an SDK-sandbox one (turned off here), and Robolectric's
 * Activity.getParent() ignores the parent that LocalActivityManager attaches (copied here).
 */
public class LocalActivityHost {

    /** Lets LocalActivityManager run child activities, as MLinkGroupActivity's windows are. */
    public static void letChildActivitiesRun() {
        final FeatureFlags real = new FeatureFlagsImpl();
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                LocalActivityHost.class.getClassLoader(), new Class<?>[]{FeatureFlags.class},
                (p, m, a) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(real, a)));
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity a, Bundle b) {
                shadowOf(a).setParent(ReflectionHelpers.getField(a, "mParent"));
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }
}
