import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LansaLix.core.MLinkBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Starts the app as its host would: copies -Dscript=FILE into workPath as main.lua,
 * builds the launcher activity and lets the main looper run for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String script = System.getProperty("script");
        if (script != null && !script.isEmpty()) {
            Files.copy(new File(script).toPath(), new File(MLinkBaseActivity.workPath, "main.lua").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.buildActivity(MLinkBaseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
