import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLView.MLinkGroup.LocalActivityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Starts the app as its host would: copies -Dscript=FILE into workPath as main.lua, builds the
 * launcher activity and lets the app live -Dseconds=N real seconds (3 by default). The app's log
 * shows on the console, the main looper runs as the time passes, and each activity of this app
 * that the app starts is started with its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LocalActivityHost.letChildActivitiesRun();
        String script = System.getProperty("script");
        if (script != null && !script.isEmpty()) {
            Files.copy(new File(script).toPath(), new File(MLinkBaseActivity.workPath, "main.lua").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.buildActivity(MLinkBaseActivity.class).setup();
        long now = System.currentTimeMillis();
        long end = now + 1000L * Integer.getInteger("seconds", 3);
        while (now < end) {
            Thread.sleep(10);
            long last = now;
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            startRequestedActivities();
        }
    }

    /** Starts the activities of this app that the app asked for, as Android would. */
    private static void startRequestedActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(type, intent).setup();
            }
        }
    }
}
