/*
 * Drives a native rendering engine from a GLSurfaceView's renderer callbacks. The constructor
 * stores the app data directory, the asset manager and a new touch queue in static fields;
 * onSurfaceCreated publishes this object as the shared instance, reads the maximum texture size
 * and creates the native engine with sizes from RenderTypeHelper. Each frame updates the video
 * renderer, passes at most one queued touch to native code, then renders. The queue is a
 * CopyOnWriteArrayList, so setTouch can add entries while the frame loop iterates without a
 * ConcurrentModificationException.
 */
package com.cydavan.ejecta;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.RenderSize;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EjectaRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Set in onSurfaceCreated rather than the constructor, so getInstance returns null until the
	 * GL surface exists and again after onDestroy.
	 */
	private static EjectaRenderer instance;

	private static String dataBundle;
	private static AssetManager assetManager;
	/**
	 * Static, so constructing another renderer replaces the queue seen by every instance and drops
	 * touches still pending.
	 */
	private static ListenerRegistry ejectaTouches;
	private EjectaEventListener ejectaEventListener = null;
	EjectaVideoRenderer videoRenderer;
    /**
     * A one-element array because glGetIntegerv writes into an int array; getMaxTextureSize
     * returns 0 until onSurfaceCreated runs.
     */
    private int[] maxTextureSize = new int[1];
	
    public static EjectaRenderer getInstance() {
    	return instance;
    }
	

	private void onCanvasChanged() {
		if (ejectaEventListener != null) {
			ejectaEventListener.onCanvasChanged();
		}
	}

	private void onCanvasCreated() {
		if (ejectaEventListener != null) {
			ejectaEventListener.onCanvasCreated();
		}
	}
	
	public EjectaRenderer(GLSurfaceView surfaceView, Context context) {
		dataBundle = context.getApplicationInfo().dataDir;
		assetManager = context.getResources().getAssets();

		ListenerRegistry registry = new ListenerRegistry();
		registry.listeners = new CopyOnWriteArrayList<>();
		ejectaTouches = registry;
        videoRenderer = new EjectaVideoRenderer(surfaceView);
	}

    public int getMaxTextureSize () {
        return maxTextureSize[0];
    }
	
	public void onPause () {
		nativePause();
	}
	
	public void onResume () {
		nativeResume ();
	}

	public void onDestroy () {
		// Cleared before native teardown so getInstance no longer returns this renderer while
		// nativeDestroy runs.
		instance = null;
		nativeDestroy ();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		instance = this;
        if (videoRenderer != null) {
        	videoRenderer.init();
        }

        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// 透過 RenderTypeHelper 取得解析度資訊
		RenderSize renderSize = RenderTypeHelper.getSize();
		float devicePixelRatio = RenderTypeHelper.getDevicePixelRatio();
		// Runs on the GL thread, where the context now exists; passes the main and ejecta sizes,
		// the offset and the device pixel ratio.
		nativeCreate (assetManager, dataBundle
				, renderSize.main.width, renderSize.main.height
				, renderSize.ejecta.width, renderSize.ejecta.height
				, renderSize.offsetX, renderSize.offsetY
				, devicePixelRatio);
		// Listeners hear about the canvas only after native creation returns.
		onCanvasCreated();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeChanged(width, height);
		onCanvasChanged();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
        if ( videoRenderer != null ) {
            videoRenderer.update();
        }
		
		// Touches are applied before nativeRender so this frame renders with the chosen touch.
		applyTouchEvent();

		nativeRender();
	}

	public interface EjectaEventListener {
		public void onCanvasCreated();
		public void onCanvasChanged();
	}

	/**
	 * Only one listener is held; a later call replaces the earlier one, and null removes it.
	 */
	public void setOnCanvasCreatedListener(EjectaEventListener canvasCreatedListener) {
		this.ejectaEventListener = canvasCreatedListener;
	}


	public void testMe (String param) {
	}

	/**
	 * Only queues the touch for the next frame; it is ignored if no renderer has been constructed
	 * yet.
	 */
	public void setTouch(final int pointerId, final int x, final int y, final int type) {
		if (ejectaTouches == null) {
			return;
		}
		TouchPointerState touch = new TouchPointerState();
		touch.pointerId = pointerId;
		touch.touchX = x;
		touch.touchY = y;
		touch.touchAction = type;

		ejectaTouches.listeners.add(touch);
	}

	// 每幀只送出一筆觸控事件，優先順序為 UP、DOWN、MOVE
	private void applyTouchEvent() {

		if (ejectaTouches == null) {
			return;
		}
		CopyOnWriteArrayList<TouchPointerState> pointList=ejectaTouches.listeners;
		ArrayList<TouchPointerState> tempList = new ArrayList<>();
		try {
			ArrayList<TouchPointerState> upList=new ArrayList<>();
			ArrayList<TouchPointerState> downList=new ArrayList<>();
			ArrayList<TouchPointerState> moveList=new ArrayList<>();
			ArrayList<TouchPointerState> realList=new ArrayList<>();
			// Copies every queued touch first so classification works on a stable snapshot.
			for(TouchPointerState p:pointList){
				realList.add(p.copy());
			}
			for(TouchPointerState p:realList){
				// Masking to the low byte drops pointer-index bits; e.g. 0x0105 masks to 5,
				// ACTION_POINTER_DOWN, which fits no list and is discarded.
				int maskEvent=p.touchAction & 0xFF;
				if (maskEvent == MotionEvent.ACTION_UP) {
					upList.add(p);
					// Scanning stops at the first UP, so for a queue DOWN, MOVE, UP, DOWN only the
					// UP is sent.
					break;
				} else if(maskEvent == MotionEvent.ACTION_DOWN){
					downList.add(p);
				} else if(maskEvent == MotionEvent.ACTION_MOVE){
					moveList.add(p);
				}
			}
			if(upList.size()>0){
				tempList.addAll(upList);
			} else if(downList.size()>0){
				tempList.addAll(downList);
			} else if(moveList.size()>0){
				tempList.addAll(moveList);
			}
			// Keeps only the first touch of the chosen kind, so two queued MOVEs send just the
			// earlier one.
			if(tempList.size()>1){
				tempList.subList(1,tempList.size()).clear();
			}
			// Clears the whole queue, including touches not sent and any added after the snapshot
			// was taken.
			pointList.clear();
		} catch (Exception ignore) {
		}
		for (TouchPointerState touchData : tempList) {
			// pointerId goes into the last native parameter.
			nativeTouch(touchData.touchAction,  touchData.touchX, touchData.touchY, touchData.pointerId);
		}
	}

	// =================================
	// ===== Native Functions ==========
	// =================================
	public native void nativeCreate ( AssetManager assetManager, String dataBundle, final int mainWidth, final int mainHeight, final int ejectaWidth, final int ejectaheight, final float fnOfsX, final float fnOfsY, float scaling );
	public native void nativeRender ();
	public native void nativeChanged (final int width, final int height);
	public native void nativeLoadJavaScriptFile ( String fileName );
	public native void nativeResume ();
	public native void nativePause ();
	public native void nativeDestroy ();
	public native void nativeTouch(final int touchKeys, final int x, final int y, final int param);
	public native void nativeOnKeyDown(final int keyCode);
	public native void nativeOnKeyUp(final int keyCode);
	public native void nativeOnSensorChanged(final float x, final float y, final float z);
	public native void nativeSetAudioPath(final String audioPath);

}
