/*
 * Walks the app's screens as a host would, starting from whatever activity the package manager
 * resolves for the launcher intent. start hands each intent to show, which builds and runs that
 * activity, prints its visible texts and any open dialog, and returns the next explicit intent the
 * activity started. The loop stops on a null intent or after MAX_SCREENS screens. Dialog records
 * are shared across activities, so show resets them before returning.
 */
package com.calvotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part only. It launches the manifest's LAUNCHER activity through its
 * lifecycle, lets the main looper run, prints what the screen shows, and launches each activity
 * that is started next the same way, with the same intent. Run it with the README's start command;
 * it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Caps the chain so that activities which keep starting one another cannot loop forever.
     */
    private static final int MAX_SCREENS = 5;

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match; get(0) throws if the package declares no launcher activity.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the launcher intent explicit, so that show can load the class from its component
        // name.
        Intent intent = launcher.setClassName(context, info.activityInfo.name);
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            intent = show(intent);
        }
    }

    private static Intent show(Intent intent) {
        System.out.println("== launch " + intent.getComponent().getClassName() + " " + intent.getExtras());
        Class<? extends Activity> cls;
        try {
            // Only a missing class ends the chain quietly; asSubclass throws an uncaught
            // ClassCastException for a class that is not an Activity.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("   no such activity");
            return null;
        }
        // setup takes the activity through create, start, post-create, resume and visible with the
        // given intent.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work the activity posted during startup, so the printed texts reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen texts:");
        printTexts(activity.getWindow().getDecorView());
        // Only the most recent dialog is examined, so earlier dialogs from the same screen are not
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("   title: " + shadowOf(alert).getTitle());
                System.out.println("   message: " + shadowOf(alert).getMessage());
                // Only visible buttons are printed; getButton can return null for an unused slot.
                for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        System.out.println("   button: " + button.getText());
                    }
                }
            } else {
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        System.out.println("finishing: " + activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started next: " + (next == null ? "none" : next.getComponent() == null ? next : next.getComponent().getClassName()));
        // Resets the recorded dialogs so that the next screen does not report this one.
        ShadowAlertDialog.reset();
        // An intent without a component, such as an implicit one, is printed but ends the chain,
        // since show needs a class name.
        return next != null && next.getComponent() != null ? next : null;
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so the recursion stops here.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; buttons are printed here too, because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
