/*
 * Checks that there are ten tabs and that 热门 comes first and is selected at launch. For each tab
 * it checks that selection moves to it, that the list has that tab's count from ROW_COUNTS, and
 * that the first row shows its item's display name.
 */
package com.bralerix.fontdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import model.FontItem;

public class MainActivityTest extends AppTestBase {

    @Test
    public void eachTabShowsItsCategoryRows() {
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        assertEquals(10, tabs.getChildCount());
        assertEquals("热门", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        for (int tab = 0; tab < 10; tab++) {
            ListView list = showTab(tab);
            // showTab's loop selects only the clicked child, so this also covers the move away
            // from tab 0.
            assertTrue(tabs.getChildAt(tab).isSelected());
            assertEquals(ROW_COUNTS[tab], list.getAdapter().getCount());
            FontItem first = (FontItem) list.getAdapter().getItem(0);
            TextView name = row(list, 0).findViewById(R.id.tv_font_name);
            assertEquals(first.getDisplayName(), name.getText().toString());
        }
    }
}
