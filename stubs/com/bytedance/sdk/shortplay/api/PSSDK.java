// Stand-in for the short-play SDK (the SDK can't be had here). Its server is catalogue.json beside
// it: the countries it serves and its dramas; its player is ShortPlayFragment. It reads no licence
// file: the SDK's licence scheme is its maker's and is not rebuilt.
package com.bytedance.sdk.shortplay.api;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ss.ttvideoengine.Resolution;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PSSDK {
    private static boolean initialized;
    private static String contentLanguage = "";
    private static Catalogue catalogue;

    private static class Catalogue {
        List<String> countries;
        List<ShortPlay> dramas;
    }

    private static Catalogue catalogue() {
        if (catalogue == null) {
            catalogue = new Gson().fromJson(new InputStreamReader(
                    PSSDK.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8), Catalogue.class);
        }
        return catalogue;
    }

    private static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Answers on the main thread: success when the config has an app id. */
    public static void init(Context context, Config config, PSSDKInitListener listener) {
        onMain(() -> {
            initialized = !TextUtils.isEmpty(config.appId);
            listener.onInitFinished(initialized, initialized ? null : new ErrorInfo(1, "no app id"));
        });
    }

    /** Later feeds return only dramas in this language; an empty one chooses all. */
    public static void setContentLanguage(String language) {
        contentLanguage = language == null ? "" : language;
    }

    /** The stand-in serves every audience. */
    public static void setEligibleAudience(boolean eligible) {
    }

    /** SUPPORT only after a successful init and where the catalogue serves the device's country. */
    public static void checkPlayStatus(CheckPlayStatusListener listener) {
        boolean served = initialized && catalogue().countries.contains(Locale.getDefault().getCountry());
        onMain(() -> listener.onResult(served ? ServiceAvailableResult.SUPPORT : ServiceAvailableResult.NOT_SUPPORT));
    }

    /**
     * The catalogue's dramas in the content language that match the category ids and the drama ids
     * (null or empty matches all), a page of count at a time, pages from 1.
     */
    public static void requestFeedListByCategoryIds(List<Long> categoryIds, List<Long> shortPlayIds, int page,
                                                    int count, FeedListResultListener listener) {
        onMain(() -> {
            if (!initialized) {
                listener.onFail(new ErrorInfo(2, "not initialized"));
                return;
            }
            List<ShortPlay> found = new ArrayList<>();
            for (ShortPlay play : catalogue().dramas) {
                if ((contentLanguage.isEmpty() || contentLanguage.equals(play.language))
                        && (shortPlayIds == null || shortPlayIds.isEmpty() || shortPlayIds.contains(play.id))
                        && (categoryIds == null || categoryIds.isEmpty()
                        || play.categoryIds.stream().anyMatch(categoryIds::contains))) {
                    found.add(play);
                }
            }
            int from = Math.max(0, Math.min((page - 1) * count, found.size()));
            listener.onSuccess(found.subList(from, Math.min(from + count, found.size())));
        });
    }

    public static ShortPlayFragment createDetailFragment(ShortPlay shortPlay, DetailPageConfig config,
                                                         ShortPlayDetailPageListener listener) {
        return new ShortPlayFragment(shortPlay, config, listener);
    }

    public enum ServiceAvailableResult {
        SUPPORT, NOT_SUPPORT
    }

    public interface PSSDKInitListener {
        void onInitFinished(boolean success, ErrorInfo errorInfo);
    }

    public interface CheckPlayStatusListener {
        void onResult(ServiceAvailableResult result);
    }

    public interface FeedListResultListener {
        void onFail(ErrorInfo errorInfo);

        void onSuccess(List<ShortPlay> result);
    }

    public static class ErrorInfo {
        public final int code;
        public final String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return code + " " + msg;
        }
    }

    public static class VideoPlayInfo {
        public final Resolution currentResolution;
        public final List<Resolution> supportResolutions;

        public VideoPlayInfo(Resolution currentResolution, List<Resolution> supportResolutions) {
            this.currentResolution = currentResolution;
            this.supportResolutions = supportResolutions;
        }
    }

    /** The host's answer to an ad shown before an episode; the stand-in player waits for none. */
    public interface ShortPlayBlockResultListener {
    }

    public interface ShortPlayDetailPageListener {
        enum ItemType {
            VIDEO
        }

        void onProgressChange(ShortPlay shortPlay, int index, int currentPlayTimeInSeconds, int durationInSeconds);

        /** true: the host shows the failure; false: the player does. */
        boolean onPlayFailed(ErrorInfo errorInfo);

        void onShortPlayPlayed(ShortPlay shortPlay, int index);

        void onItemSelected(int position, ItemType type, int index);

        void onVideoPlayStateChanged(ShortPlay shortPlay, int index, int playbackState);

        void onVideoPlayCompleted(ShortPlay shortPlay, int index);

        void onEnterImmersiveMode();

        void onExitImmersiveMode();

        boolean isNeedBlock(ShortPlay shortPlay, int index);

        void showAdIfNeed(ShortPlay shortPlay, int index, ShortPlayBlockResultListener listener);

        void onVideoInfoFetched(ShortPlay shortPlay, int index, VideoPlayInfo playInfo);

        void onOverScroll(int direction);

        List<View> onObtainPlayerControlViews();
    }

    /** Only the app id is kept: the stand-in checks no other credential. */
    public static class Config {
        String appId;

        public static class Builder {
            private final Config config = new Config();

            public Builder appId(String appId) {
                config.appId = appId;
                return this;
            }

            public Builder vodAppId(String vodAppId) {
                return this;
            }

            public Builder securityKey(String securityKey) {
                return this;
            }

            public Builder licenseAssertPath(String licenseAssertPath) {
                return this;
            }

            public Builder userId(String userId) {
                return this;
            }

            public Builder debug(boolean debug) {
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }

    /**
     * How the player page plays; episodes count from 1. What it shows is not kept: the stand-in
     * page draws only its text.
     */
    public static class DetailPageConfig {
        int startPlayIndex = 1;
        boolean playSingleItem;
        boolean enableAutoPlayNext;

        public static class Builder {
            private final DetailPageConfig config = new DetailPageConfig();

            public Builder displayBottomExtraView(boolean display) {
                return this;
            }

            public Builder setVideoDisplayMode(int mode) {
                return this;
            }

            public Builder startPlayIndex(int index) {
                config.startPlayIndex = index;
                return this;
            }

            public Builder playSingleItem(boolean single) {
                config.playSingleItem = single;
                return this;
            }

            public Builder enableAutoPlayNext(boolean enable) {
                config.enableAutoPlayNext = enable;
                return this;
            }

            public Builder displayProgressBar(boolean display) {
                return this;
            }

            public Builder hideLeftTopCloseAndTitle(boolean hide, View.OnClickListener closeListener) {
                return this;
            }

            public Builder displayTextFont(int textType, Typeface typeface) {
                return this;
            }

            public Builder displayTextVisibility(int textType, boolean visible) {
                return this;
            }

            public DetailPageConfig build() {
                return config;
            }
        }
    }
}
