/*
 * Adapter that makes a short image array look endless to a Gallery: the count is Integer.MAX_VALUE
 * and each position shows the image at that position modulo the array length. Item and id are both
 * the position itself, which HelpSPL and SplSelectionListener use to find pages. Images, width and
 * height must be set before the first getView call.
 */
package com.nordatra.rd2.icontroller.spl.rf.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ImageAdapter extends BaseAdapter {

	private Context context;
	private Integer[] images;

	private Integer width;

	private Integer height;

	/** last position handed to getView */
	private int position;

	public ImageAdapter(final Context c) {
		context = c;
	}

	public final void setHeight(final Integer height) {
		this.height = height;
	}

	public final void setImages(final Integer[] images) {
		this.images = images;
	}

	public final void setWidth(final Integer width) {
		this.width = width;
	}

	@Override
	public final int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public final Object getItem(final int position2) {
		return position2;
	}

	@Override
	public final long getItemId(final int position2) {

		return position2;
	}

	@Override
	public final View getView(final int position2, final View convertView, final ViewGroup parent) {
		ImageView imageView = new ImageView(context);

		position = position2;

		// With 21 images, position 23 shows images[2].
		imageView.setImageResource(images[position2 % images.length]);
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;

	}
}
