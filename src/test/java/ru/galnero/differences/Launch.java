package ru.galnero.differences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import dalvik.system.CloseGuard;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as the host; not a test (Surefire's default includes don't
 * match it). It builds MainActivity through MainApplication, performs the taps listed in -Dtaps
 * (comma separated: "start", "back", or the id name of a view or menu item, such as
 * action_settings; "android:button1" names a platform id, the positive button of a dialog), then
 * draws the screen and its open dialogs into target/screen.png. -Dmode=5 makes the start button
 * open the 5-mode, as after the 10-mode's next button. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void run() throws Exception {
        // No leak warnings from the garbage collector in the output.
        CloseGuard.setEnabled(false);
        // By name, so that this class compiles before MainActivity does.
        Class<? extends Activity> main = Class.forName("ru.galnero.differences.MainActivity").asSubclass(Activity.class);
        // Built but not yet created, so preferences can be written before onCreate reads them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main);
        Activity activity = controller.get();
        String mode = System.getProperty("mode", "");
        // The mode must be an integer, or parseInt throws.
        if (!mode.isEmpty()) {
            // The value the 10-mode's next button stores in MainActivity's own preferences, read by
            // its start button.
            activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("last_played_type", Integer.parseInt(mode)).commit();
        }
        controller.setup();
        // An empty property splits into one empty name, which is skipped below.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("tap: " + tap);
                tap(activity, tap.trim());
                // Runs the tap's posted work, so its dialogs and fragments exist before the next
                // tap.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Lets the background loads (the 5-mode's pictures) come back before the picture.
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms, two seconds in all.
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and has zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.getWindow().getDecorView();
            // Dialogs that are dismissed or have no size are left out of the picture.
            if (dialog.isShowing() && view.getWidth() > 0) {
                // Dims everything drawn so far, as a dialog's backdrop does.
                canvas.drawARGB(96, 0, 0, 0);
                canvas.save();
                // Centres the dialog on the screen.
                canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        // Leaves the app, so that the 10-mode's game thread (not a daemon) ends with its screen
        // instead of running on while the JVM shuts down.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, String name) {
        // Taps go to the frontmost dialog first and fall back to the activity.
        Dialog dialog = topDialog();
        if (name.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        Resources res = activity.getResources();
        // "start" is the home screen's button2.
        String idName = name.equals("start") ? "button2" : name;
        // "android:button1" becomes "android:id/button1", a full resource name resolved without a
        // type or package.
        int id = idName.contains(":") ? res.getIdentifier(idName.replace(":", ":id/"), null, null)
                : res.getIdentifier(idName, "id", activity.getPackageName());
        // getIdentifier returns 0 when no resource matches.
        if (id == 0) {
            throw new IllegalArgumentException("No id named " + name);
        }
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view != null) {
            view.performClick();
        } else {
            // MainActivity answers false even for the items it handles, so the result says nothing.
            shadowOf(activity).clickMenuItem(id);
        }
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest dialog comes first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
