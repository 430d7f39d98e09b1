/*
 * Plays a video file through one shared MediaPlayer, puts its frames into an external OpenGL
 * texture, and reports size, transform, end and error events to native code. The static entry
 * points reach the most recently constructed renderer through a weak reference. init makes GL
 * calls, so it must run on the GL thread before playVideo. Playback starts only after both the
 * prepared and the size callbacks have arrived, and update must then run on the GL thread to pull
 * in each new frame.
 */
package com.cydavan.ejecta;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

public class EjectaVideoRenderer implements
        SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private String mVideoPath;
    private final static String TAG = "EjectaVideoRenderer";
    /**
     * Texture target for SurfaceTexture-backed textures, which GLES20 has no constant for.
     */
    private final static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * Stays -1 until createVideoSurface generates a texture; playVideo returns this id to its
     * caller.
     */
    private int mVideoTextureId = -1;
    /**
     * Set by onFrameAvailable, possibly off the GL thread, and cleared by update; guarded by this
     * object's monitor.
     */
    private boolean updateVideoSurface = false;
    private SurfaceTexture mVideoSurface;
    /**
     * Texture-coordinate transform from the SurfaceTexture; it starts as identity and is
     * overwritten in place on each update.
     */
    private float[] mSTMatrix = new float[16];
    MediaPlayer mMediaPlayer;
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Held weakly, so once the view is gone, completion and error events are dropped rather than
     * queued.
     */
    private WeakReference<GLSurfaceView> parentSurface;
    Boolean mIsVideoSizeKnown = false;
    Boolean mIsVideoReadyToBePlayed = false;
    /**
     * Set when playback is asked for before the player is both prepared and sized; onPrepared and
     * onVideoSizeChanged retry the start while it is set.
     */
    Boolean mPlaybackStartRequested = false;

    // Set once a data source has been loaded; the player is then stopped
    // and reset before the next one is loaded.
    Boolean mIsVideoInitialized = false;
    /**
     * Points at the last constructed renderer; getInstance yields null if none was built or it has
     * been collected.
     */
    private static WeakReference<EjectaVideoRenderer> instance;
    /**
     * Turned into a volume only when playback starts.
     */
    private boolean muted;

    public native void nativeUpdateTransform(float[] matrix);
    public native void nativeOnVideoSizeChanged(int textureId, int videoWidth, int videoHeight);
    public native void nativeOnVideoError(int textureId, int what);
    public native void nativeOnVideoEnded(int textureId);

    public static EjectaVideoRenderer getInstance() {
        if (instance != null) {
            return instance.get();
        }
        return null;
    }

    /**
     * Loads path into the player and returns the id of the texture that shows it, or -1 when there
     * is no renderer, no player, or the load fails. The flags are cleared first so that a start
     * cannot act on the previous video's state.
     */
    static public int playVideo(String path) {
        EjectaVideoRenderer renderer = getInstance();
        if (renderer != null) {
            if (renderer.mMediaPlayer != null) {
                renderer.mVideoPath = path;
                renderer.mIsVideoReadyToBePlayed = false;
                renderer.mIsVideoSizeKnown = false;
                renderer.mPlaybackStartRequested = false;

                // reset returns the player to the idle state, where setDataSource is allowed
                // again; the first load skips this step.
                if (renderer.mIsVideoInitialized) {
                    renderer.mMediaPlayer.stop();
                    renderer.mMediaPlayer.reset();
                }
                // Set before loading, so even a failed load is reset on the next call.
                renderer.mIsVideoInitialized = true;
                try {
                    renderer.mMediaPlayer.setDataSource(path);
                    renderer.mMediaPlayer.prepare();
                } catch (IOException | IllegalStateException e) {
                    return -1;
                }
                renderer.startVideoPlayback();

                return renderer.mVideoTextureId;
            }
        }
        return -1;
    }

    /**
     * Starts only when the player is both prepared and sized, and otherwise records a pending
     * request. Example: after prepare with the size still unknown, this call defers; a later
     * onVideoSizeChanged(1280, 720) sets the size flag and calls it again to start.
     */
    private void startVideoPlayback() {
        if (!mIsVideoReadyToBePlayed || !mIsVideoSizeKnown) {
            mPlaybackStartRequested = true;
            return;
        }

        mPlaybackStartRequested = false;
        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.start();
        // The mute flag is read only here, so mute takes effect at the next start.
        if (this.muted) {
            mMediaPlayer.setVolume(0, 0);
        } else {
            mMediaPlayer.setVolume(1, 1);
        }
    }

    static public void pauseVideo() {
        EjectaVideoRenderer renderer = getInstance();
        if (renderer != null) {
            if (renderer.mMediaPlayer != null) {
                // Pausing in a state that does not allow it is ignored.
                try {
                    renderer.mMediaPlayer.pause();
                } catch (IllegalStateException e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * Throws on the first pending GL error and names the operation in the message, so the loop
     * body runs at most once.
     */
    public void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public EjectaVideoRenderer(GLSurfaceView parentView) {
        parentSurface = new WeakReference<GLSurfaceView>(parentView);
        mMediaPlayer = new MediaPlayer();
        Matrix.setIdentityM(mSTMatrix, 0);
        instance = new WeakReference<>(this);
        this.muted = false;
    }

    /**
     * Must run on the GL thread with a current context because it creates the texture; any failure
     * while wiring the player to the new surface is swallowed.
     */
    public void init() {
        createVideoSurface();
        try {
            mMediaPlayer.setSurface(new Surface(this.mVideoSurface));
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when there is no player; otherwise it only stores the flag.
     */
    public void mute(boolean mute) {
        if (this.mMediaPlayer == null) {
            return;
        }

        this.muted = mute;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        GLSurfaceView parent = parentSurface.get();
        if (parent != null) {
            // queueEvent runs the native end notification on the GL thread.
            parent.queueEvent(EjectaVideoRenderer.this::onVideoEnded);
        }
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int i, int i1) {
        GLSurfaceView parent = parentSurface.get();
        if (parent != null) {
            parent.queueEvent(() -> {
                nativeOnVideoError(mVideoTextureId, i);
            });
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    synchronized public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only flags the new frame, so several frames that arrive before the next update collapse
        // into one texture update.
        updateVideoSurface = true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        long threadId = Thread.currentThread().getId();
        mIsVideoReadyToBePlayed =true;

        if (mPlaybackStartRequested) {
            this.startVideoPlayback();
        }
    }

    /**
     * Call on the GL thread each frame. It latches the newest frame into the texture and passes
     * its transform to native code, and does nothing if no frame has arrived.
     */
    public void update() {
        synchronized (this) {
            if (updateVideoSurface) {
                this.mVideoSurface.updateTexImage();
                mVideoSurface.getTransformMatrix(mSTMatrix);

                this.nativeUpdateTransform(mSTMatrix);

                updateVideoSurface = false;
            }
        }
    }

    /**
     * Replaces any earlier texture and SurfaceTexture: it detaches the player's surface and
     * deletes the old texture before generating a new one, then listens for frames on the new
     * surface. Throws RuntimeException if a GL call fails.
     */
    private void createVideoSurface() {
        long threadId = Thread.currentThread().getId();

        synchronized (this) {
            updateVideoSurface = false;
        }
        if (null != mVideoSurface) {
            mVideoSurface.setOnFrameAvailableListener(null);
            mVideoSurface = null;
        }

        int[] textures = new int[1];

        if (mVideoTextureId > -1) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
            mVideoSurface = null;
            textures[0] = mVideoTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
        }

        GLES20.glGenTextures(1, textures, 0);

        mVideoTextureId = textures[0];
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mVideoTextureId);
        checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(
                GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(
                GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // External textures accept only clamp-to-edge wrapping.
        GLES20.glTexParameteri(
                GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(
                GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri mTextureID");

        mVideoSurface = new SurfaceTexture(mVideoTextureId);
        mVideoSurface.setOnFrameAvailableListener(this);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, final int videoWidth, final int videoHeight) {
        long threadId = Thread.currentThread().getId();
        // Zero sizes are ignored, which leaves the size flag unset so that a pending start stays
        // deferred.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        final int vw = videoWidth;
        final int vh = videoHeight;
        final int vId = mVideoTextureId;
        // Native code learns the size before playback can start.
        nativeOnVideoSizeChanged(vId, vw, vh);

        mIsVideoSizeKnown = true;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;

        if (mPlaybackStartRequested) {
            this.startVideoPlayback();
        }
    }

    private void onVideoEnded() {
        int vId = mVideoTextureId;
        this.nativeOnVideoEnded(vId);
    }

    /**
     * Unlike onCompletion, this calls native code directly on the caller's thread.
     */
    static public void notifyVideoEnded(EjectaVideoRenderer videoRenderer) {
        videoRenderer.onVideoEnded();
    }

}
