/*
 * Pans and pinch-zooms the child VideoSurfaceView held in mVideoView by changing its layout size
 * and its translation. Every touch goes from onTouch to both a ScaleGestureDetector and a
 * GestureDetector. A pinch sets mScale and resizes the view to the video size times mScale, and a
 * drag adds the finger movement. Both paths shift the view through videoViewscroll, which clamps
 * mTranslateX/mTranslateY, so mVideoView and the video size from setCreateSize must be set before
 * any gesture. A pinch that ends at the minimum scale calls InfoManager.operate_camera_req.
 */
package jp.co.ixtevan.middle.videounit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.ixtevan.aiacclibjni.InfoManager;

public class VideoScrollView extends LinearLayout implements View.OnTouchListener {
    public GestureDetector mGestureDetector;
    public ScaleGestureDetector mScaleGestureDetector;
    public VideoSurfaceView mVideoView;

    public float mScale = 1.0f;

    public float mTranslateX = 0.0f;
    public float mTranslateY = 0.0f;

    public static final String TAG = "Scroll";


    public int mVideoSizeHeight = 0;
    public int mVideoSizeWidth = 0;

    public VideoScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setFocusable(true);
        mScaleGestureDetector = new ScaleGestureDetector(context,
                mOnScaleListener);
        mGestureDetector = new GestureDetector(context, simpleOnGestureListener);
        setOnTouchListener(this);
    }

    /**
     * Stores the unscaled video size used by later scale and clamp maths, and centers the video
     * vertically when it is taller than this container, e.g. container 800 and video 1000 gives
     * mTranslateY = -100.
     */
    public void setCreateSize(int videoSizeWidth, int videoSizeHeight) {
        int videoViewVisualsWidth = getWidth();
        int videoViewVisualsHeight = getHeight();

        mVideoSizeHeight = videoSizeHeight;
        mVideoSizeWidth = videoSizeWidth;

        if (videoViewVisualsHeight < videoSizeHeight) {
            mTranslateY = -(videoSizeHeight - videoViewVisualsHeight) / 2.0f;
            mVideoView.setTranslationY(mTranslateY);
        }
    }


    public boolean isMinScale = false;


    /**
     * Keeps mScale within 1.0 to 3.0, and on a real change moves the view so the content under the
     * pinch focus stays under it.
     */
    public final ScaleGestureDetector.SimpleOnScaleGestureListener mOnScaleListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float oldScale = mScale;

            mScale *= detector.getScaleFactor();

            if (mScale > 3.0f) { // Scale Max : 3.0f
                mScale = 3.0f;
            }

            // Hitting the floor sets isMinScale; the end of the gesture clears it.
            if(mScale <= 1.0f){
                mScale = 1.0f;
                isMinScale = true;
            }

            if (oldScale != mScale) {

                // Because the scale changed
                // (the distance between the fingers changed) Layout size must
                // be modified.
                // Get the size equal to the ratio of the focus (focus - start)
                // position of the display size.
                float widthRatio = (detector.getFocusX() - mTranslateX)
                        / mVideoView.getLayoutParams().width;
                float heightRatio = (detector.getFocusY() - mTranslateY)
                        / mVideoView.getLayoutParams().height;

                // if change view size then scroll to match the focus position.
                float addX = (mVideoView.getLayoutParams().width - mVideoSizeWidth
                        * mScale)
                        * widthRatio;
                float addY = (mVideoView.getLayoutParams().height - mVideoSizeHeight
                        * mScale) * heightRatio;

                videoViewscroll(addX, addY);

                // Change screen size scale.
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                lp.width = (int) (mVideoSizeWidth * mScale);
                lp.height = (int) (mVideoSizeHeight * mScale);
                mVideoView.setLayoutParams(lp);

            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);

            // Reports only when the gesture reached the floor and is still at 1.0; pinching inward
            // while already at 1.0 also sets the flag.
            if(isMinScale) {
                if(mScale == 1.0f){
                    // pinched back to the minimum scale.
                    InfoManager.getInstance().operate_camera_req();
                }
            }
            isMinScale = false;
        }
    };



    public final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // GestureDetector gives the distance as previous minus current position, so it is
            // negated to move the content with the finger.
            videoViewscroll(-distanceX, -distanceY);
            return true;
        }
    };

    /**
     * Adds the offset, then clamps so no gap opens at either edge: at most 0, at least size minus
     * size times mScale, e.g. width 1000 at scale 2 allows X from -1000 to 0.
     */
    private void videoViewscroll(float scX, float scY) {

        mTranslateX += scX;
        mTranslateY += scY;

        if (mTranslateX > 0)
            mTranslateX = 0;
        if (mTranslateY > 0)
            mTranslateY = 0;
        if (mTranslateX < mVideoSizeWidth - (mVideoSizeWidth * mScale))
            mTranslateX = mVideoSizeWidth - (mVideoSizeWidth * mScale);

        // Vertical panning range calculation differs, whether display is
        // larger than the image
        if (mVideoSizeHeight > getHeight()) {
            if (mTranslateY < mVideoSizeHeight - (mVideoSizeHeight * mScale)
                    - (mVideoSizeHeight - this.getHeight()))
                mTranslateY = mVideoSizeHeight - (mVideoSizeHeight * mScale)
                        - (mVideoSizeHeight - this.getHeight());
        } else {
            if (mTranslateY < mVideoSizeHeight - (mVideoSizeHeight * mScale))
                mTranslateY = mVideoSizeHeight - (mVideoSizeHeight * mScale);
        }

        // Translation is written only when a clamped value differs from the view's current one.
        if (Float.compare(
                mTranslateX, mVideoView.getTranslationX()) != 0 ||
                Float.compare(mTranslateY, mVideoView.getTranslationY()) != 0) {
            mVideoView.setTranslationX(mTranslateX);
            mVideoView.setTranslationY(mTranslateY);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Each event goes to both detectors, and returning true consumes it so that the later move
        // and up events of the same gesture are delivered here too.
        mScaleGestureDetector.onTouchEvent(event);

        mGestureDetector.onTouchEvent(event);

        return true;
    }


}
