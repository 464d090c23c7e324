/*
 * Wraps an ExoMediaPlayer for a video view. The constructor builds the player on the application
 * context and registers the inner PlayerListener on it, and setListener attaches the ListenerMux
 * that receives forwarded events. getDuration, getCurrentPosition, setDataSource and the listener
 * callbacks all dereference that mux, so setListener must run first. setDataSource clears the
 * mux's coU flag, and the two time getters return 0 while it is false. releasePlayer detaches
 * everything and blocks until the playback thread reports that it has been released.
 */
package app.player;

import com.devbrackets.android.exomedia.core.ListenerMux;

import a.AUZ_2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.video.ClearableSurface;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import f1.AUK_2;

import g1.coV;

import h1.NuE_2;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import p0.nuF_2;

import x.CoY_2;
import x.cOP_2;
import x.coU_2;

public class VideoPlayerHelper {
    public Context context;
    public ClearableSurface clearableSurface;
    public ExoMediaPlayer player;
    public PlayerListener internalListener;
    public ListenerMux videoListener;
    public boolean pendingVideoSurfaceDraw;

    /**
     * Only the application context is kept, never the caller's context itself.
     */
    public VideoPlayerHelper(Context context, ClearableSurface clearableSurface) {
        this.pendingVideoSurfaceDraw = false;
        this.internalListener = new PlayerListener();
        this.context = context.getApplicationContext();
        this.clearableSurface = clearableSurface;
        this.player = new ExoMediaPlayer(this.context);
        this.player.cOC = this.internalListener;
        this.player.COX = this.internalListener;
        // internalListener was just assigned, so this always passes true.
        this.player.cOP(this.internalListener != null);
    }

    /**
     * getAndSet(true) lets only the first call after the flag was clear send message 5; later
     * calls skip that step. With deferEvents, the mux gets cOP set and a weak reference to the
     * surface.
     */
    public void release(boolean deferEvents) {
        ExoMediaPlayer player = this.player;
        if (!player.AuN.getAndSet(true)) {
            ((coU_2) player.Aux).AuN(false);
            ((coU_2) player.Aux).auX.CoB.sendEmptyMessage(5);
        }
        this.pendingVideoSurfaceDraw = false;
        if (deferEvents) {
            ListenerMux listener = this.videoListener;
            listener.cOP = true;
            listener.AUF = new WeakReference<>(this.clearableSurface);
        }
    }

    /**
     * The surface is stored on the player before CoY passes it on, and coV(true) follows only
     * while pendingVideoSurfaceDraw is set.
     */
    public void setSurface(Surface surface) {
        ExoMediaPlayer player = this.player;
        player.coU = surface;
        player.CoY(2, 1, surface, false);
        if (this.pendingVideoSurfaceDraw) {
            this.player.coV(true);
        }
    }

    /**
     * The previous mux is removed from the player's auX set before the new one is added, and
     * passing null just detaches the current one.
     */
    public void setListener(ListenerMux listener) {
        ListenerMux previous = this.videoListener;
        if (previous != null) {
            if (previous != null) {
                this.player.auX.remove(previous);
            }
        }
        this.videoListener = listener;
        if (listener != null) {
            this.player.auX.add(listener);
        }
    }

    /**
     * Returns 0 until the mux's coU flag is true; otherwise it gives nUR_3 when aUM() holds, else
     * auX applied to COZ.AuN.
     */
    public long getDuration() {
        if (!this.videoListener.coU) {
            return 0;
        }
        ExoMediaPlayer player = this.player;
        coU_2 exoPlayer = (coU_2) player.Aux;
        return exoPlayer.aUM() ? exoPlayer.nUR_3 : exoPlayer.auX(exoPlayer.COZ.AuN);
    }

    /**
     * The mux's Aux must be a VideoView.AuN_2, or the cast below throws.
     */
    public void setDataSource(Uri uri) {
        ListenerMux listener = this.videoListener;
        // Until coU is set again, getDuration and getCurrentPosition return 0.
        listener.coU = false;
        VideoView.AuN_2 viewListener = (VideoView.AuN_2) listener.Aux;
        ImageView imageView = viewListener.this$0.CoY;
        if (imageView != null) {
            // 0 is View.VISIBLE, so the view's image is shown while the new source loads.
            imageView.setVisibility(0);
        }
        this.player.coU(0);
        if (uri != null) {
            ExoMediaPlayer player = this.player;
            LPT9.aux_2 sourceProvider = player.coV;
            Context context = player.aux;
            Handler handler = player.AUZ;
            coV cov = player.CoB;
            // derive the file extension from the last path segment
            String extension = null;
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null) {
                // 46 is the char code of '.'. For /v/Clip.MP4 the dot is at index 4, giving
                // ".mp4".
                int lastIndexOf = lastPathSegment.lastIndexOf(46);
                // For /v/a.m3u8/play the last segment has no dot, so "a.m3u8" is used instead and
                // gives ".m3u8".
                if (lastIndexOf == -1 && uri.getPathSegments().size() > 1) {
                    lastPathSegment = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
                    lastIndexOf = lastPathSegment.lastIndexOf(46);
                }
                if (lastIndexOf == -1) {
                    // When neither segment has a dot, /v/stream gives ".stream", built from the
                    // original last segment.
                    lastPathSegment = '.' + uri.getLastPathSegment();
                    lastIndexOf = 0;
                }
                extension = lastPathSegment.substring(lastIndexOf).toLowerCase();
            }
            LPT9.aux_2.aux_3 sourceType = null;
            // The first candidate whose Aux equals the extension, ignoring case, wins.
            if (extension != null && !extension.isEmpty()) {
                Iterator<LPT9.aux_2.aux_3> it = lKT7.aux_2.Aux.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    LPT9.aux_2.aux_3 candidate = it.next();
                    if (candidate.Aux.equalsIgnoreCase(extension)) {
                        sourceType = candidate;
                        break;
                    }
                }
            }
            // fall back to matching the whole uri against the registered patterns
            if (sourceType == null) {
                Iterator<LPT9.aux_2.aux_3> it2 = lKT7.aux_2.Aux.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        LPT9.aux_2.aux_3 candidate = it2.next();
                        String pattern = candidate.aUx;
                        // String.matches needs the whole URI string to match, and candidates with
                        // a null pattern are skipped.
                        if (pattern != null && uri.toString().matches(pattern)) {
                            sourceType = candidate;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // With no match by extension or pattern, a new AUZ_2 builds the source from context,
            // uri, sourceProvider.aux, handler and cov.
            player.COR((sourceType != null ? sourceType.aux : new AUZ_2()).aux(context, uri, sourceProvider.aux, handler, cov));
            this.videoListener.CoY = false;
            return;
        }
        // A null uri sends null to COR.
        this.player.COR(null);
    }

    /**
     * Returns 0 while the mux's coU flag is false.
     */
    public long getCurrentPosition() {
        if (!this.videoListener.coU) {
            return 0;
        }
        return ((coU_2) this.player.Aux).Aux();
    }

    /**
     * Order: cOP(false), clear the auX set, drop the surface, log, then wait for the playback
     * thread.
     */
    public void releasePlayer() {
        ExoMediaPlayer player = this.player;
        boolean interrupted = false;
        player.cOP(false);
        player.auX.clear();
        player.coU = null;
        coU_2 exoPlayer = (coU_2) player.Aux;
        // The log line holds the player's identity hash in hex, the library tag, NuE_2.auX, and
        // cOP_2.Aux read under the cOP_2 class lock.
        StringBuilder builder = new StringBuilder().append("Release ")
                .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [").append("ExoPlayerLib/2.6.0")
                .append("] [").append(NuE_2.auX).append("] [");
        HashSet<String> registered = cOP_2.aux;
        String registeredNames;
        synchronized (cOP_2.class) {
            registeredNames = cOP_2.Aux;
        }
        Log.i("ExoPlayerImpl", builder.append(registeredNames).append("]").toString());
        CoY_2 internalPlayer = exoPlayer.auX;
        // wait until the playback thread reports that it has been released
        synchronized (internalPlayer) {
            // Sends message 6 once, then waits on the internal player's monitor until prn turns
            // true. An interrupt does not end the wait; it is recorded and re-raised on the thread
            // afterwards.
            if (!internalPlayer.prn) {
                internalPlayer.CoB.sendEmptyMessage(6);
                while (!internalPlayer.prn) {
                    try {
                        internalPlayer.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Passing null removes every pending callback and message from that handler.
        exoPlayer.AUZ_4.removeCallbacksAndMessages(null);
    }

    /**
     * Returns null when the player's CoY is 1; otherwise a map that may be empty. Ordinals 0–3 map
     * to indexes 1–4, and a type is added only when trackInfo.aux exceeds its index; with aux 3,
     * only ordinals 0 and 1 (indexes 1 and 2) are added.
     */
    public Map<lKT7.AUZ_2, nuF_2> getAvailableTracks() {
        ExoMediaPlayer player = this.player;
        cOC.aux_2<lKT7.AUZ_2, nuF_2> tracks = null;
        if (((coU_2) player.Aux).CoY != 1) {
            tracks = new cOC.aux_2<>();
            AUK_2.aux_2 trackInfo = player.aUx.aUx;
            if (trackInfo != null) {
                for (lKT7.AUZ_2 type : new lKT7.AUZ_2[]{lKT7.AUZ_2.AUDIO, lKT7.AUZ_2.VIDEO, lKT7.AUZ_2.CLOSED_CAPTION, lKT7.AUZ_2.METADATA}) {
                    int i = -1;
                    int ordinal = type.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                i = 3;
                            } else if (ordinal == 3) {
                                i = 4;
                            }
                        } else {
                            i = 2;
                        }
                    } else {
                        i = 1;
                    }
                    if (trackInfo.aux > i) {
                        tracks.put(type, trackInfo.Aux[i]);
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * Forwards both player callbacks to whichever mux is current when the call arrives.
     */
    public class PlayerListener implements lpt9.AuN_2, e.aux_2 {

        @Override
        public void Aux(l0.aux_2 metadata) {
            VideoPlayerHelper.this.videoListener.Aux(metadata);
        }

        @Override
        public void aUx(int i) {
            VideoPlayerHelper.this.videoListener.aUx(i);
        }
    }
}
