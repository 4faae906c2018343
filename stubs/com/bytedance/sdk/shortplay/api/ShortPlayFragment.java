// Stand-in for the short-play SDK's player page (a video player, its renderer and the device can't
// be had here). It plays the drama's episodes on a simulated clock, one tick on the main looper a
// played second, shows the title and the episode as text with the host's control views, and calls
// the listener as a player would. Play states: 0 stopped, 1 playing, 2 paused.
package com.bytedance.sdk.shortplay.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ss.ttvideoengine.Resolution;

public class ShortPlayFragment extends Fragment implements PSSDK.ShortPlayBlockResultListener {
    static final int STATE_STOPPED = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED = 2;

    private final ShortPlay shortPlay;
    private final PSSDK.DetailPageConfig config;
    private final PSSDK.ShortPlayDetailPageListener listener;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private TextView text;
    /** The selected episode, from 1; 0 before the first. */
    private int index;
    private int seconds;
    private int state = STATE_STOPPED;
    private float speed = 1;
    private Resolution resolution;

    ShortPlayFragment(ShortPlay shortPlay, PSSDK.DetailPageConfig config, PSSDK.ShortPlayDetailPageListener listener) {
        this.shortPlay = shortPlay;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(requireContext());
        page.addView(text);
        for (View control : listener.onObtainPlayerControlViews()) {
            page.addView(control);
        }
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startPlayIndex(config.startPlayIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clock.removeCallbacks(tick);
        text = null;
    }

    private ShortPlay.Episode episode(int index) {
        return index >= 1 && index <= shortPlay.episodes.size() ? shortPlay.episodes.get(index - 1) : null;
    }

    public void startPlayIndex(int index) {
        ShortPlay.Episode episode = episode(index);
        if (episode == null || config.playSingleItem && index != config.startPlayIndex) {
            PSSDK.ErrorInfo error = new PSSDK.ErrorInfo(3, "no episode " + index + " here");
            if (!listener.onPlayFailed(error) && text != null) {
                text.setText(error.msg);
            }
            return;
        }
        clock.removeCallbacks(tick);
        if (listener.isNeedBlock(shortPlay, index)) {
            listener.showAdIfNeed(shortPlay, index, this);
            return;
        }
        this.index = index;
        seconds = 0;
        resolution = episode.resolutions.get(0);
        if (text != null) {
            text.setText(shortPlay.title + " - " + index);
        }
        listener.onItemSelected(index - 1, PSSDK.ShortPlayDetailPageListener.ItemType.VIDEO, index);
        infoFetched();
        listener.onShortPlayPlayed(shortPlay, index);
        setState(STATE_PLAYING);
    }

    private void infoFetched() {
        listener.onVideoInfoFetched(shortPlay, index, new PSSDK.VideoPlayInfo(resolution, episode(index).resolutions));
    }

    private void setState(int state) {
        this.state = state;
        clock.removeCallbacks(tick);
        if (state == STATE_PLAYING) {
            clock.postDelayed(tick, (long) (1000 / speed));
        }
        listener.onVideoPlayStateChanged(shortPlay, index, state);
    }

    private void tick() {
        int length = episode(index).length;
        seconds = Math.min(seconds + 1, length);
        listener.onProgressChange(shortPlay, index, seconds, length);
        if (seconds < length) {
            clock.postDelayed(tick, (long) (1000 / speed));
            return;
        }
        // Played to the end: a later startPlay begins the episode again.
        state = STATE_STOPPED;
        seconds = 0;
        listener.onVideoPlayCompleted(shortPlay, index);
        if (config.enableAutoPlayNext && !config.playSingleItem && episode(index + 1) != null) {
            startPlayIndex(index + 1);
        }
    }

    public void pausePlay() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    public void startPlay() {
        if (index > 0 && state != STATE_PLAYING) {
            setState(STATE_PLAYING);
        }
    }

    public void stopPlay() {
        if (index > 0) {
            seconds = 0;
            setState(STATE_STOPPED);
        }
    }

    public void setCurrentPlayTimeSeconds(int time) {
        if (index > 0) {
            int length = episode(index).length;
            seconds = Math.max(0, Math.min(time, length));
            listener.onProgressChange(shortPlay, index, seconds, length);
        }
    }

    public void setVideoSpeed(float speed) {
        this.speed = speed;
        if (state == STATE_PLAYING) {
            clock.removeCallbacks(tick);
            clock.postDelayed(tick, (long) (1000 / speed));
        }
    }

    public void setResolution(Resolution resolution) {
        if (index > 0 && episode(index).resolutions.contains(resolution)) {
            this.resolution = resolution;
            infoFetched();
        }
    }

    public void requestStartImmersiveMode() {
        listener.onEnterImmersiveMode();
    }

    public void requestStopImmersiveMode() {
        listener.onExitImmersiveMode();
    }
}
