/*
 * Renders the launcher with native graphics on a fixed 800×1280 portrait screen and saves a
 * screenshot. For the views with ids 1 and 2, it checks that each button's centre lies inside the
 * image and is drawn in a colour other than the background.
 */
package oc.pos.pad;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's screenshot shows its two buttons, Connect and Settings, on the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class LauncherScreenTest {
    @Test
    public void screenshotShowsBothButtons() throws Exception {
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        View screen = launcher.getWindow().getDecorView();
        Bitmap shot = AppStart.save(screen, new File("target/launcher-test.png"));
        // The pixel near the top-left corner is taken as the background colour.
        int background = shot.getPixel(2, 2);
        for (int id = 1; id <= 2; id++) {
            View button = screen.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Centre of the button, from its position in the window plus half its width and
            // height.
            int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;
            assertTrue("button " + id + " lies on the screen", y > 0 && y < shot.getHeight() && x > 0 && x < shot.getWidth());
            assertNotEquals("button " + id + " shows", background, shot.getPixel(x, y));
        }
    }
}
