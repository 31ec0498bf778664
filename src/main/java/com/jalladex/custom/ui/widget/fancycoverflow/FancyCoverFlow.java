package com.jalladex.custom.ui.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover flow: a Gallery whose unselected children are turned a little and scaled down the
 * farther they are from the centre.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /** Scale of a child one place or more away from the centre. */
    private static final float UNSELECTED_SCALE = 0.8f;

    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;
    private float unselectedSaturation = 1.0f;
    private final Camera camera = new Camera();
    private final Paint saturationPaint = new Paint();

    public FancyCoverFlow(Context context) {
        super(context);
        // Gallery calls getChildStaticTransformation only when static transformations are on.
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    /** Degrees an unselected child is turned around its vertical axis. */
    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** Where the scaled-down children stay anchored: 0 top, 0.5 centre, 1 bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /** Saturation of the unselected children, 0 grey to 1 full colour. */
    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        // The paint is built here, so drawChild does no work per frame. At 1 no layer is used at
        // all.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(unselectedSaturation);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Selecting the item that is already selected does nothing, so two flows that follow each
     * other's selection (the home stage and tag flows) stop after one round.
     */
    @Override
    public void setSelection(int position) {
        if (position == getSelectedItemPosition()) {
            return;
        }
        super.setSelection(position);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        int width = child.getWidth();
        int height = child.getHeight();
        // A child not yet laid out has no size. It stays untransformed, and the offset below would
        // divide by zero.
        if (width == 0 || height == 0) {
            return true;
        }
        float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
        float childCenter = child.getLeft() + width / 2.0f;
        // offset is the child's distance from the centre in child widths, kept to [-1, 1]. A 200
        // px child centred 300 px right gives 1.5, clamped to 1.
        float offset = (childCenter - center) / width;
        offset = Math.max(-1.0f, Math.min(1.0f, offset));

        Matrix matrix = t.getMatrix();
        if (maxRotation != 0) {
            camera.save();
            // Children right of centre turn by negative degrees and left ones by positive,
            // reaching maxRotation one width away.
            camera.rotateY(-offset * maxRotation);
            camera.getMatrix(matrix);
            camera.restore();
            // The turn is about the child's centre: the centre moves to the origin, turns, and
            // moves back.
            matrix.preTranslate(-width / 2.0f, -height / 2.0f);
            matrix.postTranslate(width / 2.0f, height / 2.0f);
        }
        // The scale falls linearly from 1 at the centre to UNSELECTED_SCALE one width away. Offset
        // 0.5 gives 0.9.
        float scale = 1.0f - (1.0f - UNSELECTED_SCALE) * Math.abs(offset);
        // The pivot sits at the horizontal centre and at scaleDownGravity of the height.
        matrix.postScale(scale, scale, width / 2.0f, height * scaleDownGravity);
        t.setTransformationType(Transformation.TYPE_BOTH);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // At full saturation, and for the selected child, the child draws directly.
        if (unselectedSaturation >= 1.0f || child == getSelectedView()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Other children draw into an offscreen layer the size of the child. Its paint desaturates
        // them when restoreToCount composites the layer.
        int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                saturationPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return result;
    }
}
