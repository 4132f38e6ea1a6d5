package com.application.serviciiclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import Server.MessengerServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn test -Pstart), kept out of the default test run: the server stand-in, then the launcher
 * activity as the phone starts it, through the 3-second splash; the screen goes to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MessengerServer server = MessengerServer.start(80);
        try {
            RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
            AppTest.idleFor(3);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
