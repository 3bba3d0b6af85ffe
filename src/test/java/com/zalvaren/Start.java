/*
 * Runs the app's real launch path end to end under Robolectric, with native graphics so that the
 * drawn screen is real pixels. The splash screen's next Intent is captured and used unchanged to
 * build the dashboard, so whatever extras the splash sets reach it. Output goes to standard out
 * and a PNG file, not assertions, so the test fails only on a timeout or an exception.
 */
package com.zalvaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvaren.ui.DashboardActivity;
import com.zalvaren.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Dtest=Start): does the host's part and no more. Starts the seller
 * stand-in, stores the sign-in that the app expects from its absent sign-in part, launches
 * SplashActivity as the launcher does, follows it to the dashboard, prints what the dashboard
 * shows and saves a screenshot to target/dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ActivityTestBase {

    @Test
    public void start() throws Exception {
        signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock three seconds so that any delayed start of the next
        // screen has run before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        final RecyclerView list = dashboard.findViewById(R.id.productlist);
        // Waits for the first page to reach the adapter, because the replies arrive from
        // background threads.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View decor = dashboard.getWindow().getDecorView();
        System.out.println("Title: " + text(decor, R.id.title));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            System.out.println(text(card, R.id.tv_productcode) + " | " + text(card, R.id.tv_sellername) + " | "
                    + text(card, R.id.tv_description).replace("\n", " / ").replace("\t", " - "));
        }
        // Keeps both the looper and real time running for three more seconds so that work still in
        // flight, such as image loads, can finish before the screenshot is drawn.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Drawing the decor view into an ARGB_8888 bitmap of its own size captures the whole
        // window, toolbar included; PNG is lossless, so the quality value of 100 has no effect.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        FileOutputStream out = new FileOutputStream(new File("target/dashboard.png"));
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/dashboard.png");
    }
}
