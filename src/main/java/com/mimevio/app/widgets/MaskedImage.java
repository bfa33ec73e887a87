/*
 * Draws the drawable stretched over the whole view, then keeps only the parts where the subclass's
 * mask bitmap is opaque. Subclasses supply just createMask. Drawing happens in an offscreen layer,
 * so the mask cuts only the image and not content already on the canvas.
 */
package com.mimevio.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("DrawAllocation")
public abstract class MaskedImage extends ImageView {
   /**
    * DST_IN keeps what is already drawn, scaled by the alpha of what is drawn next. Opaque mask
    * pixels keep the image, and transparent ones erase it.
    */
   private static final Xfermode MASK_XFERMODE;
   static
   {
      PorterDuff.Mode mode = PorterDuff.Mode.DST_IN;
      MASK_XFERMODE = new PorterDuffXfermode(mode);
   }

   public MaskedImage(Context context) {
      super(context);
   }

   public MaskedImage(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public abstract Bitmap createMask();

   protected void onDraw(Canvas canvas)
   {
	   
      Drawable drawable = getDrawable();
      // Without a drawable, nothing is drawn by this method.
      if (drawable == null)
         return;
      Paint paint = new Paint();
      paint.setFilterBitmap(false);
      // The layer isolates the masking, and restoreToCount composites the result back onto the
      // view's canvas.
      int saveCount = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, 31);
      int width = getWidth();
      int height = getHeight();
      // Bounds span the full view, so the image fills it regardless of its own aspect ratio.
      drawable.setBounds(0, 0, width, height);
      drawable.draw(canvas);
      Xfermode xfermode = MASK_XFERMODE;
      paint.setXfermode(xfermode);
      // A new mask is built on every draw.
      Bitmap mask = createMask();
      canvas.drawBitmap(mask, 0.0F, 0.0F, paint);
      canvas.restoreToCount(saveCount);
   }

}
