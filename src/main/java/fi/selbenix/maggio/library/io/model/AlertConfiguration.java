package fi.selbenix.maggio.library.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * An alert that the app config asks to show once (or on every launch, by its nag type).
 */
public class AlertConfiguration {
    @SerializedName("identifier")
    public String identifier;
    @SerializedName("title")
    public String title;
    @SerializedName("nag_type")
    private int nagType;
    @SerializedName("buttons")
    public Button[] buttons;

    public int getNagType() {
        return nagType;
    }

    public static class Button {
        @SerializedName("title")
        public String title;
        @SerializedName("action_url")
        public String actionUrl;
    }
}
