/*
 * Decodes a GIF resource into a Movie and draws the frame for the time elapsed since the resource
 * was set, stretched to the view's size. After each draw it schedules the next frame while the
 * view is visible.
 */
package com.tds.moment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource, scaled to the view.
 */
public class TTMGifView extends View {
    private Movie movie;
    private long start;

    public TTMGifView(Context context) {
        super(context);
        // Movie drawing is done on a software layer, because hardware-accelerated canvases do not
        // render Movie.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public TTMGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        // A resource id of 0 clears the movie, and onDraw then draws nothing.
        movie = null;
        if (resId != 0) {
            movie = Movie.decodeStream(getResources().openRawResource(resId));
        }
        // Resets the clock, so a new resource starts from its first frame.
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        // A GIF that reports no duration loops over 1000 ms, which also keeps the modulo from
        // dividing by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        canvas.save();
        // Each axis is scaled on its own. For example, a 12x12 GIF in a 24x24 view is drawn at
        // twice its size, and a non-square view distorts it.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Frames are requested only while the view is visible. A hidden view stops animating until
        // something invalidates it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
