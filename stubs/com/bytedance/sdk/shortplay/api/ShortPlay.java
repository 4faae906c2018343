// Stand-in for the short-play SDK's drama model (the SDK can't be had here), as Gson writes and
// reads it: the catalogue, the feed and the player's rawJson all carry it.
package com.bytedance.sdk.shortplay.api;

import com.ss.ttvideoengine.Resolution;

import java.util.List;

public class ShortPlay {
    public long id;
    public String title;
    public String language;
    public List<Long> categoryIds;
    public List<Episode> episodes;

    public static class Episode {
        /** Its length in seconds. */
        public int length;
        /** The resolutions it is served in, the first one played. */
        public List<Resolution> resolutions;
    }
}
