/*
 * Walks the launch chain the way the device would: every activity the previous one started is
 * built from its captured intent until none is left, so the last one built is the screen that
 * shows. Both the text dump and the screenshot read that final activity's decor view, and texts()
 * recurses through it collecting only visible TextViews.
 */
package com.mivonia.music.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivonia.music.player.ui.activity.transparent.ActivityStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the device: it puts a few songs on the
 * device, launches ActivityStart, follows the activities it starts to MainActivity, prints what the
 * main screen shows and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        Activity activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
        Intent next;
        // Each call consumes one queued start, so the loop ends once the newest activity starts
        // nothing.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started " + next.getComponent().getShortClassName());
            // The class is loaded by name from the intent and built with that intent, so its
            // extras reach the next screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs posted work so lists filled after setup have rows before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("tabs: " + texts(screen.findViewById(R.id.tabs), new StringBuilder()));
        ListView list = screen.findViewById(R.id.list_view_parent);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("row: " + texts(adapter.getView(i, null, list), new StringBuilder()));
        }
        // The bitmap takes the decor view's laid-out size; drawing real pixels relies on the
        // native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        // Overwrites any earlier screenshot; the target directory has to exist already.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Only visible TextViews add text, joined by " | "; any other ViewGroup is walked in child
        // order, so the output follows the layout.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
