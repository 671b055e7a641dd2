/*
 * Plays one audio stream whose address and heading arrive as the "url" and "title" Intent extras.
 * onCreate builds a MediaPlayer and starts preparing it in the background. The single button stays
 * disabled until onPrepared enables it, and from then on each tap switches between start and
 * pause. The player belongs to this activity alone, and onDestroy releases it.
 */
package com.belbetix.fusefm;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * A submenu entry's audio (extras url, title): play and pause, released when the screen closes.
 */
public class SubMenu_Audio_Activity extends AppCompatActivity {
    MediaPlayer mediaPlayer;
    Button playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_audio);
        ((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("title"));
        playPause = findViewById(R.id.play_pause);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playPause.setEnabled(true);
            }
        });
        try {
            mediaPlayer.setDataSource(getIntent().getStringExtra("url"));
            // prepareAsync returns at once and the prepared callback runs later on the main
            // thread, so the button is always disabled below before anything can enable it.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // After an IOException the button is never enabled, so a player that was not prepared
            // cannot be started.
            Toast.makeText(this, "Could not open the audio", Toast.LENGTH_LONG).show();
        }
        playPause.setEnabled(false);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label follows isPlaying: a tap while playing pauses and shows "Play", and
                // any other tap starts and shows "Pause".
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPause.setText("Play");
                } else {
                    mediaPlayer.start();
                    playPause.setText("Pause");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Release frees the player's native resources, and the player cannot be used after it, so
        // this must be the last call on it.
        mediaPlayer.release();
        super.onDestroy();
    }
}
