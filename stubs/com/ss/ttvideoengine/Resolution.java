// Stand-in for the video engine's resolution type (the video engine can't be had here). The
// catalogue and Gson name each by its own name, such as 720p; toString(type) gives that name, a plain
// toString() the constant's.
package com.ss.ttvideoengine;

import com.google.gson.annotations.SerializedName;

public enum Resolution {
    @SerializedName("360p") P360("360p"),
    @SerializedName("480p") P480("480p"),
    @SerializedName("720p") P720("720p"),
    @SerializedName("1080p") P1080("1080p"),
    @SerializedName("2k") K2("2k"),
    @SerializedName("4k") K4("4k");

    private final String name;

    Resolution(String name) {
        this.name = name;
    }

    /** Its name as a stream of the given type; only video streams are played here. */
    public String toString(int type) {
        return name;
    }
}
