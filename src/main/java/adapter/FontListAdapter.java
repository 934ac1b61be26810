/*
 * Adapts a list of FontItem to ListView rows by inflating item_font only when no row view is
 * recycled, then filling the name and click handlers on every bind. Each row's name is drawn in a
 * Typeface loaded from the item's asset path. Both row taps and taps on the row's tv_more button
 * go, by position, to one FontItemClickListener. The list is stored as given, so the caller keeps
 * ownership of it and must notify the adapter after changing it.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralerix.fontdownload.R;

import java.util.List;

import model.FontItem;

/**
 * A font list: each row shows the font's display name set in that font, and a button for its actions.
 */
public class FontListAdapter extends BaseAdapter {
    private final List<FontItem> fontItems;
    private final Context context;
    /**
     * Must be set before any row or button is tapped, since the click lambdas call it with no null
     * check.
     */
    private FontItemClickListener itemClickListener;

    public interface FontItemClickListener {
        void onItemClick(int position);

        void onMoreClick(int position);
    }

    public FontListAdapter(List<FontItem> fontItems, Context context) {
        this.fontItems = fontItems;
        this.context = context;
    }

    public void setItemClickListener(FontItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return fontItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fontItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        }
        FontItem fontItem = fontItems.get(position);
        TextView nameView = convertView.findViewById(R.id.tv_font_name);
        nameView.setText(fontItem.getDisplayName());
        // The path is relative to the assets folder, and a new Typeface is built on every bind,
        // recycled rows included.
        nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontItem.getPath()));
        // Listeners are set again on each bind so a recycled view reports its current position
        // rather than the one it was first inflated for.
        convertView.setOnClickListener(v -> itemClickListener.onItemClick(position));
        convertView.findViewById(R.id.tv_more).setOnClickListener(v -> itemClickListener.onMoreClick(position));
        return convertView;
    }
}
