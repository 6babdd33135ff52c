/*
 * Resolves the app's launcher activity from its manifest and starts it under Robolectric. It then
 * keeps following whatever activity each finishing screen has started, until one stays open.
 * Finally it walks that screen's view tree and prints every visible, non-empty text.
 */
package zw.co.loop.onlineauctionzim.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the activity the manifest names as launcher, follows the screens it opens at once,
 * and prints the one that shows with its visible texts. Run by Start, with Robolectric as host.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to this package, and the first matching activity is taken as the
        // launcher.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Launcher: " + launcher.getName());

        // As the device does at the app's start: the manifest's content provider
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        Intent next;
        // A screen is followed only if it is finishing and has started another. The next screen is
        // built from the started intent, so that intent's extras reach it.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println(activity.getClass().getSimpleName() + " opened " + cls.getSimpleName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        System.out.println("Showing: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * A hidden view returns before its children are visited, so nothing inside a hidden group is
     * printed.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are printed as well, unless their
        // text is empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
