/*
 * Plays and stops the live stream saved under "url" with a player held on MainActivity, which is
 * created the first time Play is tapped and reused after that. Play adds this screen's one
 * listener and stop removes it, so player callbacks reach this screen only between a play and the
 * next stop. The button decides between play and stop by the player's playWhenReady, and
 * onDestroyView stops playback when the view goes away.
 */
package com.belbetix.fusefm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The live stream (pref "url"), played and stopped with MainActivity's player; leaving the screen
 * stops it. While it plays, the line follows the player: a failure or the stream's end stops it.
 */
public class StreamingFragment extends Fragment {
    TextView status;
    Button playStop;
    /**
     * A single instance is kept in a field so that removeListener in stop can match the one added
     * on play.
     */
    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            // stop runs first because it sets the text to "Stopped"; the error text must come
            // after it to stay on screen.
            stop();
            status.setText("The live stream could not be played");
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                stop();
                status.setText("The live stream has ended");
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streaming, container, false);
        status = view.findViewById(R.id.stream_status);
        playStop = view.findViewById(R.id.play_stop);
        playStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                // playWhenReady is true from play() onward, even while the stream is still
                // buffering, so a second tap during buffering still stops it.
                if (activity.player != null && activity.player.getPlayWhenReady()) {
                    stop();
                } else {
                    if (activity.player == null) {
                        activity.player = new SimpleExoPlayer.Builder(activity).build();
                    }
                    // Added on every play; stop removes it, so repeated play and stop taps do not
                    // pile up listeners.
                    activity.player.addListener(listener);
                    // The url is read at tap time, and setMediaItem replaces whatever item the
                    // player held before.
                    activity.player.setMediaItem(MediaItem.fromUri(activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("url", "")));
                    activity.player.prepare();
                    activity.player.play();
                    // Shows "Playing" before any audio starts; a later error or end overwrites it
                    // through the listener.
                    showStatus(true);
                }
            }
        });
        // The screen always starts as stopped, without asking the player for its state.
        showStatus(false);
        return view;
    }

    private void stop() {
        SimpleExoPlayer player = ((MainActivity) getActivity()).player;
        if (player != null) {
            player.removeListener(listener);
            // ExoPlayer's stop does not clear playWhenReady, so it is reset on the next line;
            // otherwise the button would still read the player as playing and a tap would stop
            // instead of play.
            player.stop();
            player.setPlayWhenReady(false);
        }
        showStatus(false);
    }

    private void showStatus(boolean playing) {
        status.setText(playing ? "Playing the live stream" : "Stopped");
        playStop.setText(playing ? "Stop" : "Play");
    }

    @Override
    public void onDestroyView() {
        // Runs before super while status and playStop are still set, since stop ends by updating
        // them.
        stop();
        super.onDestroyView();
    }
}
