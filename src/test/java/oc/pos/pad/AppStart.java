package oc.pos.pad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the back-office stand-in on this machine, the launcher ConnectionActivity
 * under Robolectric, then Connect to the stand-in's address. Each screen reached is saved as a PNG under
 * target/ and its visible buttons and texts are printed. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {
    @Test
    public void start() throws IOException {
        ConnectionActivity launcher = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        show("launcher", launcher, null);
        click(launcher.getWindow().getDecorView(), 1);
        waitFor("the manual connection popup", () -> latestPopup() != null && latestPopup().isShowing());
        // real graphics lay windows out on frames of the main looper's clock: let one pass
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        show("connect", launcher, latestPopup());
        // The focus must be in the first box before the address is typed.
        latestPopup().getContentView().findViewById(101).requestFocus(); // a tap on the first box
        typeAddress(latestPopup());
        OrderActivity order = nextActivity(launcher, OrderActivity.class);
        waitFor("the login numpad", () -> latestPopup() != null && latestPopup().isShowing());
        show("login", order, latestPopup());
    }

    /**
     * Writes target/<name>.png and, with a popup, target/<name>-popup.png; runs overwrite the
     * earlier files.
     */
    private static void show(String name, Activity screen, PopupWindow popup) throws IOException {
        File png = new File("target/" + name + ".png");
        save(screen.getWindow().getDecorView(), png);
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + "), screenshot " + png);
        print(screen.getWindow().getDecorView(), "  ");
        if (popup != null) {
            File popupPng = new File("target/" + name + "-popup.png");
            save(popup.getContentView(), popupPng);
            System.out.println("== " + name + " popup, screenshot " + popupPng);
            print(popup.getContentView(), "  ");
        }
    }

    /** Draws the view as the screen shows it into a PNG file. */
    static Bitmap save(View view, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ on a clean checkout; the path always has a parent.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    private static void print(View view, String indent) {
        // A view that is not shown hides its whole subtree from the listing.
        if (!view.isShown()) return;
        // Buttons extend TextView, so they print with their text; other clickable views print only
        // their id.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " id=" + view.getId()
                    + " \"" + ((TextView) view).getText() + "\"");
        } else if (view.isClickable()) {
            System.out.println(indent + view.getClass().getSimpleName() + " id=" + view.getId());
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the listing is flat.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
