/*
 * Each loop saves the front activity and advances the main looper's clock four seconds so tasks
 * posted with delays up to then run. It then takes the next intent that activity started and
 * builds and sets up the activity class the intent names, passing it that intent. The run ends
 * when an activity starts nothing or starts an intent with no explicit component.
 */
package minovan.textstickers.personalstickers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import minovan.textstickers.personalstickers.ui.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the launcher does: StartActivity first, then each activity that
 * the one in front starts, as the system would. Prints the screen in front and saves each one as
 * target/screens/N-Name.png. Run: mvn -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Activity front = Robolectric.buildActivity(StartActivity.class).setup().get();
        // n numbers the saved files in the order the screens appear, starting at 1.
        for (int n = 1; front != null; n++) {
            System.out.println("Screen in front: " + front.getClass().getSimpleName());
            save(front, n);
            // Idling comes before reading the next intent, so a start posted with a delay has
            // already happened.
            shadowOf(front.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Returns and consumes the earliest intent the activity started, or null if it started
            // none.
            Intent next = shadowOf(front).getNextStartedActivity();
            // Class.forName loads the target by name; asSubclass makes it fail at once if that
            // class is not an Activity.
            front = next == null || next.getComponent() == null ? null
                    : (Activity) Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void save(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Exact measure specs at the display size lay the decor view out full screen, because
        // there is no real window to size it.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout gives the views their positions, which draw needs.
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Relative to the working directory; mkdirs does nothing if the folder exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
