/*
 * Implements a touch signature pad: each finger stroke is built into a Path and drawn live on top
 * of a cached bitmap. When the finger lifts, the stroke is committed into that bitmap. clear wipes
 * both the path and the bitmap, and saveToFile writes the bitmap out as a PNG. Only the
 * two-argument constructor creates the paint, path and bitmap that onDraw, clear, saveToFile and
 * onTouchEvent use.
 */
package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltevan.jiuze.tools.BitmapUtil;
import com.beltevan.jiuze.tools.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//手书view
public class SignView extends View {
    //前景色
    private int clr_fg;
    //背景色
    private int clr_bg;
    //画笔
    private Paint paint;
    //路径
    private Path path;
    //当前x，y轴坐标
    private float cur_x,cur_y;
    //是否在移动中
    private boolean isMoving;
    //用于存放手书的图片
    private Bitmap cachebBitmap;
    //操作cachebBitmap的画布
    private Canvas cacheCanvas;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //创建画笔
        clr_bg = Color.WHITE;
        clr_fg = Color.CYAN;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(clr_fg);
        //创建路径
        path = new Path();
        // The bitmap is sized to the phone's full width and height, not to the view. ARGB_4444
        // uses 2 bytes per pixel, so 1080x1920 takes about 4.1 MB.
        cachebBitmap = Bitmap.createBitmap(SystemUtil.getPhoneWidth(context), SystemUtil.getPhoneHeight(context), Bitmap.Config.ARGB_4444);
        cacheCanvas = new Canvas(cachebBitmap);
        // Fills the new bitmap with the background so saved images are white rather than
        // transparent.
        cacheCanvas.drawColor(clr_bg);
    }

    /**
     * This constructor leaves paint, path and the cache bitmap unset.
     */
    public SignView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is background, then committed strokes, then the stroke still in progress on
        // top.
        canvas.drawColor(clr_bg);
        canvas.drawBitmap(cachebBitmap, 0, 0, null);
        canvas.drawPath(path, paint);

    }

    /**
     * Resets the in-progress path and paints over every committed stroke with the background.
     */
    public void clear() {
        path.reset();   //重置路径
        cacheCanvas.drawColor(clr_bg);
        invalidate();
    }
    //保存图片、
    public File saveToFile(String filename) throws FileNotFoundException {
        // Writes only when no file exists at that path; an existing file is returned untouched.
        // PNG is lossless, so the quality value of 50 is ignored.
        File f = new File(filename);
        if (!f.exists()) {
            FileOutputStream fos = new FileOutputStream(new File(filename));
            cachebBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            BitmapUtil.getSmallBitmap(f.getAbsolutePath());
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }
    //响应触屏事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //保存当前位置坐标
                cur_x = x;
                cur_y = y;
                // Each touch-down starts a new subpath at the contact point.
                path.moveTo(cur_x, cur_y);  //记录当前路径的起点
                isMoving = true;            //是否处于移动状态
                break;
            case MotionEvent.ACTION_MOVE:
                // The control point equals the segment's start, so each quadTo segment follows the
                // straight line between successive touch samples.
                if(isMoving){
                    //startX, startY 定义曲线起点   stopX, stopY 定义曲线终点
                    path.quadTo(cur_x, cur_y, x, y);
                    //刷新当前坐标
                    cur_x = x;
                    cur_y = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                //绘制在cachebBitmap上
                cacheCanvas.drawPath(path, paint);
                path.reset();   //清空path:保留之前绘制的内容
                isMoving = false;
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events of the same touch are
        // delivered here.
        return true;
    }
}
