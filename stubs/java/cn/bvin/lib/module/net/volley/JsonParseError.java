package cn.bvin.lib.module.net.volley;

import com.android.volley.VolleyError;

/**
 * Stand-in for the cn.bvin Volley layer (an outside library no registry serves): the reply body
 * could not be parsed into the expected type; it keeps the raw text.
 */
public class JsonParseError extends VolleyError {

    private final String originJson;

    public JsonParseError(String originJson, Throwable cause) {
        super(cause);
        this.originJson = originJson;
    }

    public String getOriginJson() {
        return originJson;
    }
}
