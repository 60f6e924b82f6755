/*
 * Drives a whole app start under Robolectric with native graphics. A BackendStub is started once
 * for the class and its url is put in the system property backend.url. The launcher activity is
 * then resolved from the manifest and set up, and the main looper is advanced in 100 ms steps
 * while every explicitly started activity is built in turn. Each screen reached is printed as a
 * view tree and drawn to a PNG, and at the end the requests the backend received are listed.
 */
package com.cyralin.eastfirst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import backend.BackendStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the backend stand-in first, the Application from the
 * manifest, then the MAIN/LAUNCHER activity; the main looper runs for launch.seconds (default
 * 6) and every activity the app starts is followed. Each screen's visible views are printed and
 * a PNG of each is saved under target/launch/. Run: mvn -q test -Dtest=AppLaunch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start();
        // The property is set before any test method runs, so any code that reads backend.url
        // during the launch sees the stub's address.
        System.setProperty("backend.url", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", backend " + backend.url());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving ACTION_MAIN with CATEGORY_LAUNCHER in the app's own package finds the
        // manifest's entry activity; the explicit class name is then set so that the activity
        // receives that intent.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        main.setClassName(app, first.getName());
        Activity current = Robolectric.buildActivity(first, main).setup().get();
        show(current, 1);
        // Integer.getInteger reads -Dlaunch.seconds; the default 6 gives 60 ticks of 100 ms.
        int seconds = Integer.getInteger("launch.seconds", 6);
        int screens = 1;
        for (int tick = 0; tick < seconds * 10; tick++) {
            // idleFor moves the looper clock 100 ms ahead and runs the tasks due by then; the real
            // sleep gives background threads, such as network calls, time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(current).getNextStartedActivity();
            while (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(cls, next).setup().get();
                // The old activity's next intent is taken before switching, so a second activity
                // it started is not lost; an intent with no component ends the chain for this
                // tick.
                Intent more = shadowOf(current).getNextStartedActivity();
                current = started;
                show(current, ++screens);
                next = more != null ? more : shadowOf(current).getNextStartedActivity();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("After " + seconds + " s:");
        show(current, ++screens);
        System.out.println("Requests received by the backend stand-in:");
        for (BackendStub.Request r : backend.received()) {
            System.out.println("  " + r);
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + n + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "  ");
        // A decor view that was never laid out has zero size, so the bitmap falls back to 480 by
        // 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/launch");
        dir.mkdirs();
        File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // getResourceEntryName throws when the id has no resource entry, as with a generated
            // id, so the number is printed instead.
            return String.valueOf(view.getId());
        }
    }
}
