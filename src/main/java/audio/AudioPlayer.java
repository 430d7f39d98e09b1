package audio;

import android.content.Context;
import androidx.media3.exoplayer.ExoPlayer;
import app.audio.SoundOptions;
import com.cydavan.MainApplication;
import com.ironsource.ch;
import com.ironsource.dh;
import playback.PlayerTask;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups one sound's players: pixiPlayers by integer id and limePlayers as a list. channel starts
 * as empty SoundOptions until AudioManager.prepare replaces it.
 */
public final class AudioPlayer {
    public final Context context;
    public final String key;
    public SoundOptions channel;
    public final ConcurrentHashMap<Integer, ExoPlayer> pixiPlayers;
    public final ArrayList<ExoPlayer> limePlayers;

    public AudioPlayer(Context ctx, String key) {
        this.context = ctx;
        this.key = key;
        this.channel = new SoundOptions();
        this.pixiPlayers = new ConcurrentHashMap<>();
        this.limePlayers = new ArrayList<>();
    }

    public final void setRepeat(int repeat) {
        // -1 and other repeat values are handled by different UI-thread tasks.
        if (repeat == -1) {
            MainApplication.getActivity().runOnUiThread(new androidx.activity.h_2(this, 11));
        } else {
            MainApplication.getActivity().runOnUiThread(new PlayerTask(repeat, 1, this));
        }
    }

    /**
     * Only schedules two UI-thread tasks; called off the UI thread, the players are still live
     * when this returns.
     */
    public final void release() {
        MainApplication.getActivity().runOnUiThread(new ch(this, 8));
        MainApplication.getActivity().runOnUiThread(new dh(this, 4));
    }
}
