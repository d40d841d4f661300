/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout), which no registry serves:
 * written from the app's calls only. One floating window: the frame the service's view is attached
 * to, placed by the WindowManager.
 */
package wei.mark.standout.ui;

import android.animation.ValueAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {
    private final StandOutWindow mService;
    private final int mId;

    public Window(StandOutWindow service, int id) {
        super(service);
        mService = service;
        mId = id;
    }

    /** Changes of position and size, applied together by commit(). */
    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) getLayoutParams();
        private final int mFromX = mParams.x;
        private final int mFromY = mParams.y;

        public Editor setPosition(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            return this;
        }

        public Editor setSize(int width, int height) {
            mParams.width = width;
            mParams.height = height;
            return this;
        }

        /**
         * Applies the changes. A move is animated for the service's getMoveAnimationDuration.
         */
        public void commit() {
            final WindowManager wm = mService.getWindowManager();
            final int toX = mParams.x;
            final int toY = mParams.y;
            int duration = (toX != mFromX || toY != mFromY) ? mService.getMoveAnimationDuration(mId) : 0;
            if (duration <= 0) {
                wm.updateViewLayout(Window.this, mParams);
                return;
            }
            ValueAnimator move = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
            move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    mParams.x = Math.round(mFromX + (toX - mFromX) * f);
                    mParams.y = Math.round(mFromY + (toY - mFromY) * f);
                    if (isAttachedToWindow()) {
                        wm.updateViewLayout(Window.this, mParams);
                    }
                }
            });
            move.start();
        }
    }
}
