/*
 * Provides static helpers that grow a corner radius by a 45-degree diagonal share of an offset.
 * Instances wrap no drawable, since the constructor passes null to DrawableWrapper.
 */
package app.shadow;

import android.graphics.Rect;

import android.graphics.drawable.DrawableWrapper;

public class ShadowDrawable extends DrawableWrapper{
    static final double diagonalCos=Math.cos(Math.toRadians(45.0));
    /**
     * 1 - cos 45° is about 0.2929, so radius 10 with offset 4 gives about 11.17. When possible is
     * false, the radius comes back unchanged.
     */
    public static float addCornerOffset(float radius, float offset,boolean possible){
        if(possible){
            double cos=1.0-diagonalCos;
            radius+=cos*offset;
        }
        return radius;
    }
    /**
     * Adds the same offset to 1.5 times the radius: radius 10 with offset 4 gives 15 + 1.17, about
     * 16.17, or 15 without it.
     */
    public static float scaleWithCornerOffset(float radius, float offset,boolean possible){
        if(possible){
            double cos=1.0-diagonalCos;
            return (float)(radius*1.5f+cos*offset);
        }
        return radius*1.5f;
    }

    public final void setShadowSize(float shadowSize) {
        throw null;
    }

    public void setShadowOffset(float offsetStart,float offsetEnd) {
        throw null;
    }

    public float getCornerRadius() {
        throw null;
    }

    public void setCornerRadius(float cornerRadius) {
        throw null;
    }

    @Override
    public boolean getPadding(Rect padding) {
        throw null;
    }

    protected ShadowDrawable() {
        super(null);
    }
}
