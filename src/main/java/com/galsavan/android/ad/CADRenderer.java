/*
 * Composes an ad into one offscreen ARGB_8888 bitmap whose size comes from SAdLayoutParams, which
 * the constructor builds from the display metrics before creating the canvas. The composite Render
 * checks which elements are required and asks the layout params for every rectangle and text
 * point. It then paints background, optional rounded ad image, left logo, title, description, icon
 * gradient, icon and right logo in that order, so later items cover earlier ones. The banner
 * Render stretches one bitmap over the whole area. Both draw onto the same bitmap without clearing
 * it, and both recycle the bitmaps they are given.
 */
package com.galsavan.android.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

class CADRenderer {

	public void Render(Bitmap in_bmpBkgnd, Bitmap in_bmpAd, Bitmap in_bmpIcon, Bitmap in_bmpLeftLogo, Bitmap in_bmpRightLogo, String in_strTitle, String in_strDesc, int[] in_colorsIconBkgnd, int ad_size) {
		
		 // Whether in_bmpAd is present picks the variant: with an ad image the right logo is
		 // required and the left logo optional, and without one it is the reverse. The check
		 // throws before anything is drawn or recycled.
		 if(null != in_bmpAd) {
			// This is Common Ad. 
			if(null == in_bmpBkgnd
				|| null == in_bmpIcon
				|| null == in_bmpRightLogo
				|| TextUtils.isEmpty(in_strTitle) 
				|| TextUtils.isEmpty(in_strDesc)) {
				throw new RuntimeException("One of ad elements is missing!");	
			}
		}
		else {
			// This is Normal Ad. 
			if( null == in_bmpBkgnd
				|| null == in_bmpLeftLogo
				|| null == in_bmpIcon
				|| TextUtils.isEmpty(in_strTitle) 
				|| TextUtils.isEmpty(in_strDesc)) {
				throw new RuntimeException("One of ad elements is missing!");	
			}
		}

		// Each rect starts as all zeros and gets its bitmap's size only when that bitmap exists,
		// so CalcLayoutParams receives a zero-size rect for any absent element.
		Rect	rcAd = new Rect();
		Rect	rcIcon = new Rect();	
		Rect	rcLeftLogo = new Rect();
		Rect	rcRightLogo = new Rect();		

		if(null != in_bmpAd) {
			rcAd.set(new Rect(0, 0, in_bmpAd.getWidth(), in_bmpAd.getHeight()));	// init image rect	
		}
		if(null != in_bmpLeftLogo) {
			rcLeftLogo.set(new Rect(0, 0, in_bmpLeftLogo.getWidth(), in_bmpLeftLogo.getHeight()));
		}
		if(null != in_bmpRightLogo) {
			rcRightLogo.set(new Rect(0, 0, in_bmpRightLogo.getWidth(), in_bmpRightLogo.getHeight()));
		}
		rcIcon.set(new Rect(0, 0, in_bmpIcon.getWidth(), in_bmpIcon.getHeight()));	
		
		int title_point = 0;
		int desc_point = 0;
		
		// The comparison is strict, so 100 takes the else branch. For ad_size 150: title_point =
		// (int)(15.79) = 15 and desc_point = 150/6 = 25 by integer division. For ad_size 100:
		// (int)(11.76) = 11 and (int)(15.38) = 15.
		if(ad_size > 100) {
			title_point = (int) (ad_size / 9.5);
			desc_point = (ad_size / 6);
		} else {
			title_point = (int) (ad_size / 8.5);
			desc_point = (int) (ad_size / 6.5);
		}
		
		// Everything drawn below reads its position and size from the fields this call fills in on
		// m_sAdLayoutParams.
		m_sAdLayoutParams.CalcLayoutParams(rcAd, rcIcon, rcLeftLogo, rcRightLogo, new Point(5,5), new Point(7,title_point), new Point(7,desc_point));		

		// Draw bkgnd
		Bitmap bmpScaledBkgnd = Bitmap.createScaledBitmap(in_bmpBkgnd, m_sAdLayoutParams.rcAreaAd.width(), m_sAdLayoutParams.rcAreaAd.height(), true);
		if(null == bmpScaledBkgnd) {
			throw new RuntimeException("Failed to get scaled Ad bitmap!");	
		}

		m_canvas.drawBitmap(bmpScaledBkgnd, m_sAdLayoutParams.rcAreaAd.left, m_sAdLayoutParams.rcAreaAd.top, null);
		bmpScaledBkgnd.recycle();
		in_bmpBkgnd.recycle();
		
		if(null != in_bmpAd) {
			// Draw Ad image....
			Bitmap bmpScaledAd = Bitmap.createScaledBitmap(in_bmpAd, m_sAdLayoutParams.rcAd.width(), m_sAdLayoutParams.rcAd.height(), true);
			if(null == bmpScaledAd) {
				throw new RuntimeException("Failed to get scaled Ad bitmap!");	
			}
			
			
			// The path is static and shared, so it is reset first to drop geometry left from an
			// earlier render.
			m_pathAd.reset();
            m_pathAd.addRoundRect(new RectF(m_sAdLayoutParams.rcAd), 10, 10, Path.Direction.CW);              
            // Saving before clipPath lets restore remove the rounded clip; without it the logos,
            // text and icon drawn later would be clipped to the ad rectangle.
            m_canvas.save();
            m_canvas.clipPath(m_pathAd);		
                     
			m_canvas.drawBitmap(bmpScaledAd, m_sAdLayoutParams.rcAd.left, m_sAdLayoutParams.rcAd.top, null);
			m_canvas.restore();
			
			bmpScaledAd.recycle();
			in_bmpAd.recycle();
		}
		
		if(null != in_bmpLeftLogo) {
			// Draw Left Logo...
			Bitmap bmpScaledLeftLogo = Bitmap.createScaledBitmap(in_bmpLeftLogo, m_sAdLayoutParams.rcLeftLogo.width(), m_sAdLayoutParams.rcLeftLogo.height(), true); 
			if(null == bmpScaledLeftLogo) {
				throw new RuntimeException("Failed to get scaled Logo bitmap!");
			}
			m_canvas.drawBitmap(bmpScaledLeftLogo, m_sAdLayoutParams.rcLeftLogo.left, m_sAdLayoutParams.rcLeftLogo.top, null);
			bmpScaledLeftLogo.recycle();

			in_bmpLeftLogo.recycle();
		}
		
		// Draw Title text
		Rect	rcTextBounds = new Rect();
		// Paint is static and shared, so colour, alignment and size are set again on every render.
		m_paint.setColor(0xffffffff);
		m_paint.setTextAlign(Paint.Align.LEFT);
		if(ad_size > 100) {
			// With densityDpi 320, 17 dp becomes 34 px.
			m_paint.setTextSize(convertUnitFromDptoPx(17));
		} else {
			m_paint.setTextSize(convertUnitFromDptoPx(13));
		}
		m_paint.getTextBounds(in_strTitle, 0, in_strTitle.length(), rcTextBounds);
		// drawText takes the baseline as y, so adding the measured text height places the top of
		// the title near ptTitle.y.
		m_canvas.drawText(in_strTitle, m_sAdLayoutParams.ptTitle.x, m_sAdLayoutParams.ptTitle.y + rcTextBounds.height(), m_paint);
		
		// Draw Desc text
		if(ad_size > 100) {
			m_paint.setTextSize(convertUnitFromDptoPx(13));
		} else {
			m_paint.setTextSize(convertUnitFromDptoPx(11));
		}
		m_paint.getTextBounds(in_strDesc, 0, in_strDesc.length(), rcTextBounds);
		m_canvas.drawText(in_strDesc, m_sAdLayoutParams.ptDesc.x, m_sAdLayoutParams.ptDesc.y, m_paint);

		// The gradient runs from the first colour at the bottom to the last at the top. It is
		// drawn into the icon rect before the icon, so the icon is painted over it.
		GradientDrawable gradIconBkgnd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, in_colorsIconBkgnd);
		gradIconBkgnd.setShape(GradientDrawable.RECTANGLE);
		gradIconBkgnd.setBounds(new Rect(m_sAdLayoutParams.rcIcon.left, m_sAdLayoutParams.rcIcon.top, m_sAdLayoutParams.rcIcon.right, m_sAdLayoutParams.rcIcon.bottom));
		gradIconBkgnd.draw(m_canvas);

		// Draw Icon
		Bitmap bmpScaledIcon = Bitmap.createScaledBitmap(in_bmpIcon, m_sAdLayoutParams.rcIcon.width(), m_sAdLayoutParams.rcIcon.height(), true);
		if(null == bmpScaledIcon) {
			throw new RuntimeException("Failed to get scaled Icon bitmap!");	
		}
		m_canvas.drawBitmap(bmpScaledIcon, m_sAdLayoutParams.rcIcon.left, m_sAdLayoutParams.rcIcon.top, null);
		bmpScaledIcon.recycle();
		
		in_bmpIcon.recycle();
		
		if(null != in_bmpRightLogo) {
			// Draw Right Logo
			Bitmap bmpScaledRightLogo = Bitmap.createScaledBitmap(in_bmpRightLogo, m_sAdLayoutParams.rcRightLogo.width(), m_sAdLayoutParams.rcRightLogo.height(), true);
			if(null == bmpScaledRightLogo) {
				throw new RuntimeException("Failed to get scaled Logo bitmap!");
			}
			m_canvas.drawBitmap(bmpScaledRightLogo, m_sAdLayoutParams.rcRightLogo.left, m_sAdLayoutParams.rcRightLogo.top, null);
			bmpScaledRightLogo.recycle();
			
			in_bmpRightLogo.recycle();
		}
	}

	/**
	 * No layout is calculated here; only rcAreaAd, which the constructor already set, is used. The
	 * input is recycled afterwards.
	 */
	public void Render(Bitmap in_bmpBanner) {
		// Draw banner bitmap
		Bitmap bmpScaledBanner = Bitmap.createScaledBitmap(in_bmpBanner, m_sAdLayoutParams.rcAreaAd.width(), m_sAdLayoutParams.rcAreaAd.height(), true);
		if(null == bmpScaledBanner) {
			throw new RuntimeException("Failed to get scaled Logo bitmap!");
		}
		m_canvas.drawBitmap(bmpScaledBanner, m_sAdLayoutParams.rcAreaAd.left, m_sAdLayoutParams.rcAreaAd.top, null);
		bmpScaledBanner.recycle();
		
		in_bmpBanner.recycle();		
		
	}
	
	/**
	 * Returns the live canvas bitmap itself, so any later Render call changes what the caller
	 * holds.
	 */
	public Bitmap getBitmap() {
		return m_bmpCanvas;
	}

	/**
	 * The order matters: metrics must be read before SAdLayoutParams sizes the area, and the
	 * canvas bitmap is created from that area.
	 */
	CADRenderer(Context context) {

		m_display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_metrics = new DisplayMetrics();
		m_display.getMetrics(m_metrics);
		
		m_sAdLayoutParams = new SAdLayoutParams(m_metrics);
		
		// Create canvas
		m_bmpCanvas = Bitmap.createBitmap(m_sAdLayoutParams.rcAreaAd.width(), m_sAdLayoutParams.rcAreaAd.height(), Bitmap.Config.ARGB_8888);
		m_canvas = new Canvas(m_bmpCanvas);	
		
	}
	
	/**
	 * Density scale is densityDpi / 160, so at 480 dpi, 13 dp gives 3 × 13 = 39 px.
	 */
	private float convertUnitFromDptoPx(float in_fDps) {
		return m_metrics.densityDpi / 160.0f * in_fDps;
		
	}

	protected SAdLayoutParams m_sAdLayoutParams;
	/**
	 * Shared by all instances; Render resets it before each use.
	 */
	protected static Path		m_pathAd;
	
	protected static Paint m_paint;
	
	protected Display m_display;
	protected Bitmap	m_bmpCanvas;
	protected Canvas	m_canvas;
	protected DisplayMetrics m_metrics;
	
	static {
		m_paint = new Paint();
		m_paint.setAntiAlias(true);	
		m_pathAd = new Path();
	}
}
