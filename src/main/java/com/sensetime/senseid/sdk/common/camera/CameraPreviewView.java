package com.sensetime.senseid.sdk.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.sensetime.senseid.sdk.common.type.Size;

/**
 * CameraPreviewView
 * Surface that shows the camera preview at the display size given by CameraUtil
 */
public class CameraPreviewView extends SurfaceView {
    private Size displaySize = null;

    /**
     * Creates the view in code
     */
    public CameraPreviewView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout
     */
    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDisplaySize(Size displaySize) {
        this.displaySize = displaySize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.displaySize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(this.displaySize.getWidth(), this.displaySize.getHeight());
    }
}
