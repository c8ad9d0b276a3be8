/*
 * Picasso transformation that blurs each loaded bitmap with RenderScript's intrinsic Gaussian
 * blur. The radius is clamped at construction to the 1 to 25 range the intrinsic accepts. Each
 * call creates and destroys its own RenderScript context and allocations.
 */
package com.ixvetec.PopStream.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class Blur implements Transformation {

    /**
     * ScriptIntrinsicBlur.setRadius accepts values above 0 up to 25, so the radius is kept inside
     * that range.
     */
    protected static final int LOW_LIMIT=1, UP_LIMIT = 25;

    protected final int blurRadius;

    protected final Context context;

    public Blur(final Context context, final int blurRadius)  {

        this.context = context;

        // Example: 0 becomes 1, 40 becomes 25, and 10 stays 10.
        if (blurRadius < LOW_LIMIT)  {
            this.blurRadius = LOW_LIMIT;
        }
        else  if ( blurRadius > UP_LIMIT)  {
            this.blurRadius = UP_LIMIT;
        }
        else  {
            this.blurRadius = blurRadius;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public Bitmap transform(final Bitmap bitmap)  {

        final Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        final RenderScript renderScript = RenderScript.create(this.context);

        final Allocation input = Allocation.createFromBitmap
                (
                        renderScript,
                        bitmap,
                        Allocation.MipmapControl.MIPMAP_FULL,
                        Allocation.USAGE_SCRIPT
                );

        final Allocation output = Allocation.createTyped(renderScript, input.getType());

        // U8_4 means four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create
                (renderScript, Element.U8_4(renderScript));

        script.setInput(input);
        script.setRadius(this.blurRadius);
        // forEach blurs the input allocation into output, and copyTo then writes the result into
        // outputBitmap.
        script.forEach(output);
        output.copyTo(outputBitmap);
        // Every RenderScript object made in this call is destroyed before it returns.
        script.destroy();
        input.destroy();
        output.destroy();
        renderScript.destroy();

        return outputBitmap;
    }

    @Override
    public String key()  {
        // Picasso adds this key to the cache key of each request that uses the transformation.
        return "blurred";
    }
}
