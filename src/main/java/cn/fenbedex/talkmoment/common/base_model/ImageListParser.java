package cn.fenbedex.talkmoment.common.base_model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of an image message: one JSON object {src, thumb, small} or an array of them. Each
 * picture is read into a map with those keys; "small" tells that the small version is loaded.
 */
public class ImageListParser {

    private final List<Map<String, Object>> images = new ArrayList<>();

    public ImageListParser(String json) {
        try {
            Object value = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Map<String, Object> image = new HashMap<>();
                image.put("src", item.optString("src"));
                image.put("thumb", item.optString("thumb"));
                image.put("small", item.optBoolean("small"));
                images.add(image);
            }
        } catch (Exception e) {
            // Data that is no picture JSON gives no pictures.
        }
    }

    public Map<String, Object> getImage(int index) {
        return images.get(index);
    }

    public String getSrc(int index) {
        return (String) images.get(index).get("src");
    }

    public boolean isSmall(int index) {
        return Boolean.TRUE.equals(images.get(index).get("small"));
    }

    public void setSmall(boolean small) {
        for (Map<String, Object> image : images) {
            image.put("small", small);
        }
    }

    public int size() {
        return images.size();
    }
}
