/*
 * Static bitmap helpers for placing resource images at scaled sizes. Each draw method decodes a
 * drawable, scales it with a Matrix, sets it on an ImageButton or ImageView, and gives the view
 * layout params sized exactly to the scaled bitmap, with float margins truncated to whole pixels.
 * The R, L and F suffixes pick RelativeLayout, LinearLayout or FrameLayout params, chosen to suit
 * the view's parent; L and F also set gravity. If a resource cannot be decoded, the resize returns
 * null and reading its width throws.
 */
package com.valsania.chat.takalite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UtilImage {
	/**
	 * Turns a target pixel size into scale factors; a 200 by 100 bitmap with target 300 by 50
	 * gives scaleW 1.5 and scaleH 0.5. Null input returns null.
	 */
	public static Bitmap resizeBitmapFromPixel(Bitmap bmp, float pixW, float pixH) {
	    if( bmp == null ) {
	        return null ;
	    }

		int WIDTH = bmp.getWidth();
	    int HEIGHT = bmp.getHeight();

	    float scaleW = pixW / WIDTH;
	    float scaleH = pixH / HEIGHT;

	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleW, scaleH);

	    // Copies the full source area through the matrix with filtering on; the result is roughly
	    // source size times scale, here 300 by 50.
	    return Bitmap.createBitmap(bmp, 0, 0, WIDTH, HEIGHT, matrix, true);
	}

	/**
	 * Same as resizeBitmapFromPixel, but the caller gives the factors directly; 2 and 2 doubles
	 * both sides.
	 */
	public static Bitmap resizeBitmapFromScale(Bitmap bmp, float scaleW, float scaleH) {
		if( bmp == null ) {
			return null;
		}

		int WIDTH = bmp.getWidth();
		int HEIGHT = bmp.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);

		return Bitmap.createBitmap(bmp, 0, 0, WIDTH, HEIGHT, matrix, true);
	}

	public static Bitmap res2bmp(Context context, int resID) {
		// Returns null if the resource cannot be decoded as a bitmap.
		return BitmapFactory.decodeResource(context.getResources(), resID);
	}
	
	public static void drawImageButtonR(Context context, ImageButton btn, int resID, float marginLeft, float marginTop, float marginRight, float marginBottom, float scaleW, float scaleH) {
        Bitmap bmp = res2bmp(context, resID);
        Bitmap bmp_r = resizeBitmapFromScale(bmp, scaleW, scaleH);
        btn.setImageBitmap(bmp_r);
        // The view's box is set to the scaled bitmap's own pixel size, so the image fills it with
        // no extra padding.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bmp_r.getWidth(), bmp_r.getHeight());
        // Margins are cast to int, so 15.7 becomes 15 px.
        p.setMargins((int)marginLeft, (int)marginTop, (int)marginRight, (int)marginBottom);
        btn.setLayoutParams(p);
	}

	public static void drawImageButtonL(Context context, ImageButton btn, int resID, float marginLeft, float marginTop, float marginRight, float marginBottom, float scaleW, float scaleH, int gravity) {
        Bitmap bmp = res2bmp(context, resID);
        Bitmap bmp_r = resizeBitmapFromScale(bmp, scaleW, scaleH);
        btn.setImageBitmap(bmp_r);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(bmp_r.getWidth(), bmp_r.getHeight());
        p.setMargins((int)marginLeft, (int)marginTop, (int)marginRight, (int)marginBottom);
        // Gravity here acts as layout gravity, placing the button within its LinearLayout parent.
        p.gravity = gravity;
        btn.setLayoutParams(p);
	}

	public static void drawImageButtonF(Context context, ImageButton btn, int resID, float marginLeft, float marginTop, float marginRight, float marginBottom, float scaleW, float scaleH, int gravity) {
        Bitmap bmp = res2bmp(context, resID);
        Bitmap bmp_r = resizeBitmapFromScale(bmp, scaleW, scaleH);
        btn.setImageBitmap(bmp_r);
        // FrameLayout params take gravity in the constructor instead of a field.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(bmp_r.getWidth(), bmp_r.getHeight(), gravity);
        p.setMargins((int)marginLeft, (int)marginTop, (int)marginRight, (int)marginBottom);
        btn.setLayoutParams(p);
	}
	
	/**
	 * ImageView counterpart of drawImageButtonR, with identical sizing and margin handling.
	 */
	public static void drawImageViewR(Context context, ImageView view, int resID, float marginLeft, float marginTop, float marginRight, float marginBottom, float scaleW, float scaleH) {
        Bitmap bmp = res2bmp(context, resID);
        Bitmap bmp_r = resizeBitmapFromScale(bmp, scaleW, scaleH);
        view.setImageBitmap(bmp_r);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bmp_r.getWidth(), bmp_r.getHeight());
        p.setMargins((int)marginLeft, (int)marginTop, (int)marginRight, (int)marginBottom);
        view.setLayoutParams(p);
	}

	/**
	 * ImageView counterpart of drawImageButtonL; gravity places the view within its LinearLayout.
	 */
	public static void drawImageViewL(Context context, ImageView view, int resID, float marginLeft, float marginTop, float marginRight, float marginBottom, float scaleW, float scaleH, int gravity) {
        Bitmap bmp = res2bmp(context, resID);
        Bitmap bmp_r = resizeBitmapFromScale(bmp, scaleW, scaleH);
        view.setImageBitmap(bmp_r);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(bmp_r.getWidth(), bmp_r.getHeight());
        p.setMargins((int)marginLeft, (int)marginTop, (int)marginRight, (int)marginBottom);
        p.gravity = gravity;
        view.setLayoutParams(p);
	}

	/**
	 * ImageView counterpart of drawImageButtonF; gravity positions the view inside its
	 * FrameLayout.
	 */
	public static void drawImageViewF(Context context, ImageView view, int resID, float marginLeft, float marginTop, float marginRight, float marginBottom, float scaleW, float scaleH, int gravity) {
        Bitmap bmp = res2bmp(context, resID);
        Bitmap bmp_r = resizeBitmapFromScale(bmp, scaleW, scaleH);
        view.setImageBitmap(bmp_r);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(bmp_r.getWidth(), bmp_r.getHeight(), gravity);
        p.setMargins((int)marginLeft, (int)marginTop, (int)marginRight, (int)marginBottom);
        view.setLayoutParams(p);
	}
}
