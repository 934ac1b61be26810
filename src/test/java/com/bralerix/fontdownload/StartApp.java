/*
 * Runs as a test but only reports. It opens the tab named by the "tab" system property, prints the
 * tab labels and every row's number, display name and asset path, then draws the window into
 * target/screen.png. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.bralerix.fontdownload;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import model.FontItem;

/** Starts the app under Robolectric: prints the tabs and the shown list, and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Defaults to tab 0; for example -Dtab=3 opens 书法. A value that is not a number throws
        // NumberFormatException, and one past 9 finds no tab child to click.
        ListView list = showTab(Integer.parseInt(System.getProperty("tab", "0")));
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        StringBuilder tabNames = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Brackets mark the selected tab, for example "Tabs: 热门 [最新] 英文 ..." when tab 1 is
            // shown.
            tabNames.append(tab.isSelected() ? " [" : " ").append(tab.getText()).append(tab.isSelected() ? "]" : "");
        }
        System.out.println(tabNames);
        System.out.println(list.getAdapter().getCount() + " rows:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FontItem item = (FontItem) list.getAdapter().getItem(i);
            // Row numbers are printed one-based, while getItem takes a zero-based index.
            System.out.println("  " + (i + 1) + ". " + item.getDisplayName() + "  (" + item.getPath() + ")");
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view was measured by setup; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
