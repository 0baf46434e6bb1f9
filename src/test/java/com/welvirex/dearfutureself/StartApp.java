/*
 * Renders the launched main activity's window into an ARGB bitmap at a fixed 360x640 dp xhdpi
 * size. If a dialog is showing, it prints the dialog's visible texts and paints the dialog centred
 * over a dim layer. The PNG is written last. Native graphics mode is what makes View.draw produce
 * real pixels here.
 */
package com.welvirex.dearfutureself;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirex.dearfutureself.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: opens it as a user does (the backend stand-in running), prints what
 * the screen shows and saves a screenshot to target/screenshot.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startBackend();
        MainActivity activity = launch();
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi, 360x640 dp is 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // dialog() may return null when nothing is open, hence the null check before isShowing.
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Open dialog: " + dialog.getClass().getSimpleName());
            printTexts(dialogView);
            canvas.drawColor(0x99000000); // the dim that the system draws behind a dialog
            // The offset is half the size difference; for example, a 600-pixel-wide dialog on the
            // 720-pixel screen is shifted right by 60.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // A relative path, so the file lands under the working directory the test runs from.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk. A TextView is printed only if it is shown and non-empty, and hidden or
     * empty ones are skipped. Every ViewGroup is walked child by child, and isShown also hides
     * texts whose ancestors are hidden.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
