/*
 * The start (README): the stand-in servers, then Robolectric as the device. It starts the launcher
 * activity that the manifest names, runs the main looper with the clock following real time as a
 * device would, follows each screen to the one it opens, prints the texts on the screen and writes
 * target/start.png. Not a test: the README's test command leaves it out (run it with -Dtest=StartApp).
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        boolean quoteShown = false;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("== " + screen.getClass().getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            View root = screen.getWindow().getDecorView();
            if (!quoteShown && text(root, new StringBuilder()).length() > 0) {
                quoteShown = true;
                System.out.println(text(root, new StringBuilder()));
            }
            intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null)
                quoteShown = false;
            else if (rows(root) > 1 && end > System.currentTimeMillis() + 1000)
                end = System.currentTimeMillis() + 1000; // lets the rows' animation finish
        }
        View root = screen.getWindow().getDecorView();
        System.out.println(text(root, new StringBuilder()));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    private static StringBuilder text(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                text(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static int rows(View v) {
        if (v instanceof ListView)
            return ((ListView) v).getChildCount();
        int n = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                n = Math.max(n, rows(((ViewGroup) v).getChildAt(i)));
        return n;
    }
}
