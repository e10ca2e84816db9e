/*
 * Drives a native renderer from a GLSurfaceView. It records the surface size, initializes the
 * native side on the first frame with the path of the main expansion file, and then on each frame
 * calls mainRend and sleeps to pace toward the frame rate it returns. It also measures and
 * rasterizes single glyphs into a shared 32x32 alpha bitmap and hands them back as bytes. Because
 * the paint, canvas and buffers are shared, the font methods need Init to have run and return
 * results that the next call overwrites.
 */
package jp.jalrito.memories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    private Context mContext;

    // 拡張ファイル(obb)のパスとバージョン
    private static final String EXP_PATH = "/Android/obb/";
    /**
     * Gives a file name of the form main.1.<package>.obb.
     */
    private static final int mainVersion = 1;
    private static final int patchVersion = -1;

    public GLRenderer(Context context) {
        mContext = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // GLSurfaceView calls this before the first onDrawFrame, so Init receives the real surface
        // size.
        mWidth = width;
        mHeight = height;
    }

    public void Init() {
        String packageName = mContext.getPackageName();

        String zipPathBase = Environment.getExternalStorageDirectory().getPath() + EXP_PATH + packageName;
        String mainZipPath = zipPathBase + "/main." + mainVersion + "."+ packageName + ".obb";

        DebugLog.d("Java", "main " + mainZipPath);

        // ALPHA_8 uses one byte per pixel, so 32*32 = 1024 bytes, which fills FontBuf exactly; any
        // glyph beyond 32 pixels is cut off.
        bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);

        text = new char[1];
        bounds = new Rect();
        paint = new Paint();
        FontBuf = ByteBuffer.allocate(1024);

        font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

        DebugLog.d("Java", "call mainInit()");
        mainInit(mWidth, mHeight, mainZipPath);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        long time1 = System.nanoTime();
        float fps;

        // Init runs once, on the GL thread, at the first frame.
        if (!mIsInit) {
            Init();
            mIsInit = true;
        }
        fps = mainRend();

        long   time2   = System.nanoTime();
        // Example: fps 60 gives 16666.7 usec, and 90% of that is 15000; a 5000 usec render then
        // sleeps 10000 usec, which is 10,000,000 ns.
        float r_frame_time = 1000.0f * 1000.0f / fps;   //目標経過時間(usec)
        float  elapsed_time = (time2 - time1) / 1000.0f;

        float wait_frame_time = r_frame_time*0.9f - elapsed_time;  //残り許容時間(usec)
        long sleep_time      = (long)(wait_frame_time * 1000.0f); // 待ち時間(nsec)

        // A frame that ran past its target skips the sleep.
        if (sleep_time > 0) {
        	try {
                TimeUnit.NANOSECONDS.sleep(sleep_time);
        	} catch(Exception e) {
        	}
        }
    }
    
    
    /**
     * フォント描画用
     */
    private Typeface font1;
    private Typeface font2;
    private Typeface font3;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Rect bounds;
    private char[] text;
    private ByteBuffer FontBuf;
    private int mWidth;
    private int mHeight;
    /**
     * This same array is returned by every GetFontInfo call, so each call overwrites the previous
     * result.
     */
    private int[] FontSizeTemp = new int[1];
    private boolean mIsInit = false;
    
    public int[] GetFontInfo(int nIndex, int height,char str) { 
        // Index 0 selects font1 and every other index selects font2.
        switch (nIndex) {
        case 0:
            paint.setTypeface(font1);
            paint.setTextSize(height);
            break;
        case 1:
            paint.setTypeface(font2);
            paint.setTextSize(height);
            break;
        default:
            paint.setTypeface(font2);
            paint.setTextSize(height);
            break;
        }
        paint.setAntiAlias(true);

        text[0] = str;

        paint.getTextBounds(text, 0, 1, bounds);
        // Reports only the ink width; for example, bounds left 1 and right 11 give 10.
        FontSizeTemp[0] = bounds.right - bounds.left;

        return FontSizeTemp;
    }

    public byte[] RendFont(int nIndex, int height,char str) { 
        switch (nIndex) {
        case 0:
            paint.setTypeface(font1);
            paint.setTextSize(height);
            break;
        case 1:
            paint.setTypeface(font2);
            paint.setTextSize(height);
            break;
        default:
            paint.setTypeface(font2);
            paint.setTextSize(height);
            break;
        }
        paint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Drawing the baseline at -ascent puts the top of the font's tallest glyphs at y = 0.
        float py = -fontMetrics.ascent;

        text[0] = str;

        paint.getTextBounds(text, 0, 1, bounds);
        // Clears the shared bitmap so no pixels from the previous glyph remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(Color.WHITE);
        
        // Shifting by -bounds.left moves the glyph's left ink edge to x = 0.
        canvas.drawText(text, 0, 1, -bounds.left, py, paint);

        // Rewinding makes the pixel copy start at index 0.
        FontBuf.rewind();

        bitmap.copyPixelsToBuffer(FontBuf);

        // Returns the backing array of the shared buffer, which the next call overwrites.
        return FontBuf.array();
    }
    

    private native void mainInit(int width, int height, String zipfile);

    private native float mainRend();
}
