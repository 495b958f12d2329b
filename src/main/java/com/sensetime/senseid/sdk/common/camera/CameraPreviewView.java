/*
 * Sizes a preview surface. Once setDisplaySize has given it a size, measuring ignores the parent's
 * specs and reports that size; until then the SurfaceView default applies.
 */
package com.sensetime.senseid.sdk.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.sensetime.senseid.sdk.common.type.Size;

/** Surface that shows the camera preview at the display size given by CameraUtil */
public class CameraPreviewView extends SurfaceView {
    private Size displaySize;

    public CameraPreviewView(Context context) {
        super(context);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CameraUtil.setPreviewView calls this; requestLayout makes the new size apply on the next
     * measure pass.
     */
    void setDisplaySize(Size displaySize) {
        this.displaySize = displaySize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Null means no size was given yet, so the parent's specs decide.
        if (displaySize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(displaySize.getWidth(), displaySize.getHeight());
    }
}
