/*
 * Drives one cold start and records what it shows. The two waits gate all output, so the printed
 * lines and the picture come only once the now block has text and a registration has reached
 * PushServer.received.
 */
package com.quaralia.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import replacements.PushServer;

/**
 * The start, run by the README's command: Robolectric hosts the app against the replacements of
 * stubs/. It launches the launcher activity, picks the first language as a tap would, and prints
 * the first screen, whose picture goes to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = startFirstTime(0);
        registerEpisodes();

        ViewGroup now = (ViewGroup) screen.findViewById(R.id.layout_now);
        ViewGroup next = (ViewGroup) screen.findViewById(R.id.layout_next);
        waitFor("now and next", () -> text(now, R.id.program_text).length() > 0);
        // PushServer.received is static and only ever added to, so a registration kept from an
        // earlier test in the same JVM also ends this wait.
        waitFor("the push registration", () -> !PushServer.received.isEmpty());

        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("title: " + text(screen.getWindow().getDecorView(), R.id.title_text0) + " " + text(screen.getWindow().getDecorView(), R.id.title_text));
        System.out.println(text(now, R.id.program_title) + " " + text(now, R.id.program_text));
        System.out.println(text(next, R.id.program_title) + " " + text(next, R.id.program_text));

        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if parent
     * has no view with that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
