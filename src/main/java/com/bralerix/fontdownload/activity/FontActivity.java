package com.bralerix.fontdownload.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.bralerix.fontdownload.R;

/**
 * Previews one font: its name and a sample line, set in the font from the assets.
 */
public class FontActivity extends Activity {
    /** Asset folder and file prefix of each list type; type 6 (hot) passes its own "fontPath". */
    private static final String[] PREFIXES = {null, "new/zx", "eng/t", "callig/s", "cartoon/ct", "thine/x",
            null, "write/w", "pen/p", "ming/v", "poster/o"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        Intent intent = getIntent();
        // Without extras, type 6 is assumed, which needs "fontPath"; position defaults to 1.
        int type = intent.getIntExtra("type", 6);
        int position = intent.getIntExtra("position", 1);
        String path = intent.getStringExtra("fontPath");
        if (type != 6) {
            // Type 2 from position 26 and type 5 from position 5 are .otf. For example, type 2,
            // position 26 gives "eng/t26.otf", and type 3, position 4 gives "callig/s4.ttf".
            boolean otf = (type == 2 && position >= 26) || (type == 5 && position >= 5);
            path = PREFIXES[type] + position + (otf ? ".otf" : ".ttf");
        }
        // createFromAsset throws if no asset has this path.
        Typeface typeface = Typeface.createFromAsset(getAssets(), path);
        TextView nameView = findViewById(R.id.tv_name);
        nameView.setText(intent.getStringExtra("name"));
        nameView.setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_sample)).setTypeface(typeface);
    }
}
