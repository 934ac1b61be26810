/*
 * Taps one chosen row per tab, then builds FontActivity from the intent that the tap started. The
 * preview's name must equal the row's display name. The preview's typeface must have been loaded
 * from the row's asset path. FontActivity builds that path again from type and position, except
 * for type 6, so this checks that both sides agree.
 */
package com.bralerix.fontdownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.fontdownload.activity.FontActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import model.FontItem;

public class FontActivityTest extends AppTestBase {
    /** The row tapped in each tab: among them 热门's cartoon row and the .otf rows of 英文 and 细体. */
    private static final int[] ROWS = {1, 0, 26, 2, 13, 5, 30, 8, 5, 9};

    @Test
    public void tappingARowPreviewsThatRowsFont() {
        for (int tab = 0; tab < 10; tab++) {
            ListView list = showTab(tab);
            // The item is read before the tap, so its path is the value the preview must
            // reproduce.
            FontItem item = (FontItem) list.getAdapter().getItem(ROWS[tab]);
            row(list, ROWS[tab]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The started intent carries the extras FontActivity reads, so building from it
            // replays what the app would open.
            FontActivity preview = Robolectric.buildActivity(FontActivity.class, intent).setup().get();
            TextView name = preview.findViewById(R.id.tv_name);
            assertEquals(item.getDisplayName(), name.getText().toString());
            ShadowTypeface typeface = Shadow.extract(name.getTypeface());
            // Robolectric's ShadowTypeface keeps the asset path as the family name, which lets the
            // test compare it to the item's path.
            assertEquals(item.getPath(), typeface.getFontDescription().familyName);
        }
    }
}
