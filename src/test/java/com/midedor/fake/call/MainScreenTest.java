/*
 * Opens the launcher screen, checks that its pager has three pages, and saves a PNG of the drawn
 * window for a person to look at.
 */
package com.midedor.fake.call;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode makes draw produce real pixels, and the fixed qualifiers give the same
 * screen size on every run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends AppTestCase {

    @Test
    public void launcherOpensTheThreePages() throws Exception {
        FakeCallActivity activity = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        // setup() has already run the activity through create, start, resume and layout, so the
        // pager adapter is in place here.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is only nonzero because setup()
        // ran a layout pass.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Main screen picture: " + file.getAbsolutePath());
    }
}
