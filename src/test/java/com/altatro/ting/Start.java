/*
 * Starts the local API server and points the app at it. It then launches MainActivity under
 * Robolectric and waits until the tag list has an adapter. The window's decor view is drawn into a
 * bitmap and written to target/start.png. The server is stopped in finally, so a failed launch or
 * write still frees it.
 */
package com.altatro.ting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import com.altatro.server.ApiServer;
import com.altatro.ting.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (not a test): launches the launcher Activity on the API server stand-in, as
 * its host does, and saves the screen to target/start.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = TestServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
            // Tags load in the background, and waitUntil runs the main looper until the adapter is
            // set; without it the image would show an empty list.
            TestServer.waitUntil(() -> list.getExpandableListAdapter() != null);
            View screen = activity.getWindow().getDecorView();
            // 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi, which is 2 pixels per
            // dp.
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            // Drawing into a real Canvas gives real pixels because the class runs in NATIVE
            // graphics mode.
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
