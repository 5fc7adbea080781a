/*
 * An image view that clips everything it draws to a rectangle with rounded corners. The corner
 * radius comes once from the dimen_8dp resource, and each draw rebuilds the clip path from the
 * view's current size.
 */
package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.cyverex.passenger.drivermachine.R;

public class RoundedCornerImageView extends AppCompatImageView {

    private Path path;
    private float radius;

    public RoundedCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
        radius = this.getResources().getDimension(R.dimen.dimen_8dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());

        // The path object is reused across draws, so it is reset first; otherwise each frame would
        // add another rectangle to it.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so the image is drawn inside the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
