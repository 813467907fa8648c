/*
 * Gives the test user 200 coins and a stored token, starts LaunchActivity, runs the main looper
 * once, then prints each row of the first list and saves the whole window as a PNG.
 */
package org.telegram.membergir;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.membergir.api.Prefs;

/**
 * The start: runs LaunchActivity under Robolectric against the backend replacement, prints its first screen
 * and saves a picture of it. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        backend.setCoins(USER_ID, 200);
        Prefs.putString("token", "start");
        launch();
        idle();
        View root = activity.getWindow().getDecorView();
        android.widget.ListView list = findFirst(screen(), android.widget.ListView.class);
        StringBuilder rows = new StringBuilder();
        // The adapter count includes the header rows, and getView with no recycled view builds
        // each row afresh so its texts can be read.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
        System.out.println("First screen of LaunchActivity:\n" + rows);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
