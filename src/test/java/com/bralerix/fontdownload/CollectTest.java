/*
 * Collects the third row of every tab. Each collect must show the success toast, close the dialog
 * and store JSON in font_save_data under "save_data" plus type plus one-based position. That JSON
 * must hold the type, the position and the row's asset path. A second collect of a collected row
 * must change nothing.
 */
package com.bralerix.fontdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import model.FontItem;

public class CollectTest extends AppTestBase {

    @Test
    public void collectStoresEachListsRowOnceUnderItsOwnKey() {
        SharedPreferences saved = activity.getSharedPreferences("font_save_data", Context.MODE_PRIVATE);
        for (int tab = 0; tab < 10; tab++) {
            ListView list = showTab(tab);
            Dialog actions = openActions(list, 2);
            tap(actions, R.id.tv_collect);
            assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
            assertFalse(actions.isShowing());
            // The key joins type and position, for example tab 0 with type 6 and row index 2 gives
            // "save_data63", and tab 9 with type 10 gives "save_data103".
            JsonObject json = JsonParser.parseString(saved.getString("save_data" + TYPES[tab] + 3, null)).getAsJsonObject();
            assertEquals(TYPES[tab], json.get("type").getAsInt());
            assertEquals(3, json.get("position").getAsInt());
            assertEquals(((FontItem) list.getAdapter().getItem(2)).getPath(), json.get("path").getAsString());
        }
        // Ten keys for ten tabs shows that no two type and position pairs produced the same key.
        assertEquals(10, saved.getAll().size());

        // Tab 9 (海报) again, whose row was stored in the loop above.
        Dialog again = openActions(showTab(9), 2);
        tap(again, R.id.tv_collect);
        assertEquals("已经收藏过了呦~", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isShowing());
        assertEquals(10, saved.getAll().size());
    }
}
