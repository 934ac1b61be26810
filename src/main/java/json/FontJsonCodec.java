package json;

import com.google.gson.Gson;

/**
 * Turns a collected font into the JSON that is kept in the "font_save_data" preferences.
 */
public class FontJsonCodec {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
