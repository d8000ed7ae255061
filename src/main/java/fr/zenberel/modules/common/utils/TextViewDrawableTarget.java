package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target putting the loaded image, tinted, at the start of a TextView.
 */
public class TextViewDrawableTarget implements Target {

    private final TextView textView;
    private final int color;

    public TextViewDrawableTarget(TextView textView, int color) {
        this.textView = textView;
        this.color = color;
        // Picasso holds targets weakly: the view keeps this one alive until the load ends.
        textView.setTag(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The image is tinted on every load, always with the color given at construction.
        Drawable drawable = DrawableUtils.getTintedDrawable(new BitmapDrawable(textView.getResources(), bitmap), color);
        // The image takes the left slot; top, right and bottom are cleared.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // A failed load clears every compound drawable, including an image from an earlier load.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // nothing to do
    }
}
