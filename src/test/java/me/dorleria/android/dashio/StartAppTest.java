/*
 * Starts the app as a fresh install under Robolectric. The launcher activity is found through the
 * package manager's launch intent and run through setup, and the next activity it starts must be
 * HelloActivity. That screen is then built from the same intent, its visible texts are printed
 * depth-first, and its decor view is drawn into a bitmap saved as a PNG. Native graphics mode
 * makes the drawing produce real pixels.
 */
package me.dorleria.android.dashio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import me.dorleria.android.dashio.activity.welcome.HelloActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the real BootstrapApplication, then the manifest's launcher activity driven through its
 * lifecycle, then the screen it opens. Prints that screen's visible texts and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @After
    public void resetStore() throws Exception {
        // Waits for background work and drops the store singletons, so the next test starts from
        // an empty store.
        AppSingletons.reset();
    }

    @Test
    public void freshInstallOpensTheFirstRunScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so the test follows whichever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        // getNextStartedActivity returns the first intent the launcher started. On a fresh install
        // that intent must target HelloActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), next.getComponent().getClassName());
        show(Robolectric.buildActivity(HelloActivity.class, next).setup().get());
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
        // ARGB_8888 keeps full colour and alpha for the PNG written below.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs resolves against the working directory. Its false result for an existing
        // directory is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing. Each non-empty one becomes a new indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
