/*
 * Stand-in for the YouTube Android Player API, which no registry serves. No video is decoded or
 * fetched: the fragment's view is a plain placeholder that names the cued video and the player
 * style, and a tap on it once a video is cued "plays" it, which reaches the playback listener.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView placeholder;
    private final Player player = new Player();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(getActivity());
        placeholder.setBackgroundColor(Color.BLACK);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setHeight((int) (200 * getResources().getDisplayMetrics().density));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play();
            }
        });
        return placeholder;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Unlike the real fragment, which contacts the YouTube service using the developer key,
        // this stub ignores the key. It calls the listener before initialize returns, and decides
        // only by whether the YouTube package is installed.
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
        if (result == YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationSuccess(this, player, false);
        } else {
            listener.onInitializationFailure(this, result);
        }
    }

    private class Player implements YouTubePlayer {
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private String videoId;
        private PlaybackEventListener playbackEventListener;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
            show();
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            show();
        }

        void play() {
            if (videoId != null && playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }

        private void show() {
            if (placeholder != null) {
                placeholder.setText(videoId == null ? style.name() : videoId + " (" + style.name() + ")");
            }
        }
    }
}
