/*
 * ImageView that draws one bitmap rotated about the bitmap's own centre by the public angle in
 * degrees; iConSplcar sets that angle and then calls postInvalidate.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

public final class TruckDirectionView extends ImageView{
    public float angle = 0;
    Matrix matrix = new Matrix();
    private int centerY = 0;
    private int centerX = 0;
    private Bitmap bitmap;
    public static Paint paint;
    BitmapFactory.Options decodeOptions;

    public TruckDirectionView(Context context) {
        super(context);
        // paint is static, so each new instance replaces the Paint that all instances draw with.
        paint = new Paint();
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.truck_direction, decodeOptions);
        centerY = bitmap.getHeight() / 2;
        centerX = bitmap.getWidth() / 2;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // setRotate resets the matrix, so each draw uses angle alone and rotations never build up.
        matrix.setRotate(angle, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
