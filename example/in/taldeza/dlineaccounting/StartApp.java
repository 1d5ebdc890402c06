/*
 * The README's start command: launches MainActivity under Robolectric, the app's host here, and
 * writes a picture of its first screen to target/start.png.
 */
package in.taldeza.dlineaccounting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.FileOutputStream;

/**
 * The README launch has no assertions; passing it only means the activity started and its first
 * screen was written to a file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // `setup()` drives create, start and resume, and `visible()` attaches the window, so the
        // decor view is laid out with a real size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs any queued main-looper work so the picture shows the settled screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; a zero width or height would make
        // `createBitmap` throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the `target` directory must exist under the working directory
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png: " + activity.getTitle() + " started");
    }
}
