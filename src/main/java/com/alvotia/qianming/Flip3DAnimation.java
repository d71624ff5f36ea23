/*
 * Animates a view turning about its vertical centre line between two angles, while the camera
 * moves along Z by depth, either from depth toward the view or away from it.
 */
package com.alvotia.qianming;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3DAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;
    private float pivotX;
    private float pivotY;

    public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;

    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        camera = new Camera();
        // Integer halves, so a width of 301 gives a pivot of 150.
        pivotX = width / 2;
        pivotY = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear in the interpolated time. Example: 0 to 90 degrees at 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = pivotX;
        final float centerY = pivotY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();

        camera.save();
        // With reverse the offset grows from 0 to depth; otherwise it shrinks from depth to 0.
        camera.translate(0.0f ,0.0f , reverse? depth*interpolatedTime:depth*(1.0f-interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the origin to the view centre and back makes the turn happen about the centre
        // rather than the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
