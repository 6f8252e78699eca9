/*
 * Callback that receives the bitmap an ImageLoader finished with, or null.
 */
package tw.evtalix.imageloader;

import android.graphics.Bitmap;

public interface ImageLoaderDelegate 
{
	public void setImageBitmap(Bitmap _loadedBitmap);
}
