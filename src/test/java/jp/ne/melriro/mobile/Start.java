package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, its host here. With a scheme link (property start.link,
 * "{url}" standing for the web stand-in's entry URL; default: a link that enters the room) the app
 * logs in; with -Dstart.link= (empty) it starts from the launcher. It prints what is on screen and
 * saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        try {
            String link = System.getProperty("start.link");
            if (link == null) {
                link = run.enterLink("");
            }
            link = link.replace("{url}", run.entryUrl);
            run.start(link.isEmpty() ? AppRun.launcher() : AppRun.view(link), 0);
            int expected = link.isEmpty() ? 101 : 103;
            run.runUntil(() -> run.screen() == expected, 15000);
            run.run(Long.getLong("start.millis", 3000));

            View root = run.activity.getWindow().getDecorView();
            System.out.println("screen: " + run.screen() + " (" + run.mainFragment().getClass().getSimpleName() + ")"
                    + (run.popupFragment() != null ? ", popup " + AppRun.screenId(run.popupFragment()) : ""));
            System.out.println("texts: " + AppRun.texts(root));
            System.out.println("dialog: " + AppRun.dialogText());
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
            assertEquals(expected, run.screen());
        } finally {
            run.stop();
        }
    }
}
