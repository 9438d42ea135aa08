package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.OutputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served by any
 * reachable registry), written from the app's calls. It shows a bitmap with a crop frame (the
 * whole image at first; a drag moves the frame corner nearest to the touch), rotates the bitmap by
 * quarter turns, and on startCrop cuts the frame out of the bitmap, hands it to the CropCallback
 * and writes it as JPEG to the uri for the SaveCallback (off the main thread, answers on it).
 */
public class CropImageView extends AppCompatImageView {

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }
    }

    private Bitmap mBitmap;
    private final Rect mFrame = new Rect();
    private final Paint mFramePaint = new Paint();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mFrame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != mBitmap) {
            mBitmap = ((BitmapDrawable) drawable).getBitmap();
            mFrame.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        super.setImageDrawable(drawable);
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public void rotateImage(RotateDegrees degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.value);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap source = mBitmap;
        final Rect frame = new Rect(mFrame);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                boolean saved = false;
                try {
                    cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
                    OutputStream out = getContext().getContentResolver().openOutputStream(saveUri);
                    saved = cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = cropped;
                final boolean ok = saved;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            cropCallback.onError();
                        } else {
                            cropCallback.onSuccess(result);
                        }
                        if (ok) {
                            saveCallback.onSuccess(saveUri);
                        } else {
                            saveCallback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        int x = Math.max(0, Math.min(mBitmap.getWidth(), (int) ((event.getX() - (getWidth() - mBitmap.getWidth() * scale) / 2) / scale)));
        int y = Math.max(0, Math.min(mBitmap.getHeight(), (int) ((event.getY() - (getHeight() - mBitmap.getHeight() * scale) / 2) / scale)));
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(x - mFrame.left) < Math.abs(x - mFrame.right)) {
                mFrame.left = Math.min(x, mFrame.right - 1);
            } else {
                mFrame.right = Math.max(x, mFrame.left + 1);
            }
            if (Math.abs(y - mFrame.top) < Math.abs(y - mFrame.bottom)) {
                mFrame.top = Math.min(y, mFrame.bottom - 1);
            } else {
                mFrame.bottom = Math.max(y, mFrame.top + 1);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.save();
            canvas.concat(getImageMatrix());
            canvas.drawRect(mFrame, mFramePaint);
            canvas.restore();
        }
    }
}
