/*
 * Surface view that registers itself as its own holder's callback. When the surface is created, it
 * passes the holder and its layout-params width and height to the SurfaceCreateCallback set
 * through setCallback. Surface changes and destruction are ignored.
 */
package jp.co.ixtevan.middle.videounit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    public SurfaceCreateCallback createCallback;

    public void setCallback(SurfaceCreateCallback callback) {
        createCallback = callback;
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {

        super(context, attrs);

        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // createCallback is dereferenced without a null check, so setCallback has to run before
        // the surface is created.
        createCallback.surfaceCallback(holder, getLayoutParams().width,
                getLayoutParams().height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    public interface SurfaceCreateCallback {
        public void surfaceCallback(SurfaceHolder surfaceHolder, int width,
                                    int height);
    }
}
