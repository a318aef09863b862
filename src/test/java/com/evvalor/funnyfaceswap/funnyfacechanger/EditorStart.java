package com.evvalor.funnyfaceswap.funnyfacechanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, on Robolectric as the Android host: opens the editor on the photo file given as
 * -Dphoto, the way the earlier screen does, and writes a PNG of its window to target/editor.png.
 * Not part of the default test run: mvn test -Dtest=EditorStart -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStart {

    /** Starts the editor on the photo as the earlier screen does, and shows it. */
    static ResultActivity open(File photo) {
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        ResultActivity.startWithUri(earlier, Uri.fromFile(photo.getAbsoluteFile()));
        Intent intent = shadowOf(earlier).getNextStartedActivity();
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        ResultActivity activity = open(new File(System.getProperty("photo")));
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File out = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Editor screen: " + out);
    }
}
