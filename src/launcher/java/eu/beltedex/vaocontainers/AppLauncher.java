/*
 * Drives the app under Robolectric the way a launcher tap would: it builds LoginActivity from a
 * launcher intent, draws its window to a PNG and, when a token is given, types it, taps Login and
 * waits for the activity the login starts. That intent is then used to build HomeActivity, whose
 * dashboard is awaited and drawn too. All waiting goes through run, which alternates real sleeps
 * with advancing the main looper, so that network answers and posted UI work both get to complete.
 */
package eu.beltedex.vaocontainers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the device's part under Robolectric: starts LoginActivity as the launcher intent does and
 * saves a PNG of each screen it shows into target/screens. Given -Dlogin.token, it types the token,
 * taps Login and saves the home screen too. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("eu.beltedex.vaocontainers");
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        save(login, "login");
        // With no token, only the login screen is saved.
        String token = System.getProperty("login.token", "");
        if (token.isEmpty()) {
            return;
        }
        ((EditText) login.findViewById(R.id.token)).setText(token);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = null;
        // The loop polls up to 200 rounds of 50 ms for an intent the login has started.
        for (int i = 0; i < 200 && next == null; i++) {
            run(50);
            next = shadowOf(login).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the login did not open the home screen");
        }
        // HomeActivity is built from the captured intent, because Robolectric does not start it
        // itself.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View dashboard = null;
        // This waits up to 200 rounds for refreshLayout to be visible, and carries on to the
        // screenshot even if it never becomes visible.
        for (int i = 0; i < 200 && (dashboard == null || dashboard.getVisibility() != View.VISIBLE); i++) {
            run(50);
            dashboard = home.findViewById(R.id.refreshLayout);
        }
        run(500);
        save(home, "home");
    }

    /** Lets the app's main thread and its requests run for a while. */
    private static void run(long millis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + millis;
        do {
            Thread.sleep(10);
            // Each round sleeps 10 ms of real time for request threads and idles the main looper's
            // clock by 10 ms; the end is measured on that advancing clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        } while (SystemClock.uptimeMillis() < end);
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The decor view is drawn at its laid-out size; GraphicsMode NATIVE makes this produce
        // real pixels.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
