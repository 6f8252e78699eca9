/*
 * Downloads an image from the URL passed to execute on a background thread, decodes it into a
 * Bitmap and shows it in the given ImageView on the UI thread. The constructors first put a
 * placeholder into the view, and one of them starts it as an animation. onPostExecute shows the
 * decoded bitmap, or the no-data resource when the download or decode gave null, then passes the
 * result to mDelegate if one is set. mDelegate must be set before the task finishes to be called.
 */
package tw.evtalix.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader extends AsyncTask<String, Integer, Bitmap>
{
	Context context;
	ImageView imageView;
	/**
	 * Written on the background thread and read in onPostExecute; null after a failed download or
	 * decode.
	 */
	public Bitmap loadedBitmap;
	int noDataId;
	
	/**
	 * Optional callback; when non-null it receives the result after the view has been updated.
	 */
	public ImageLoaderDelegate mDelegate;
	
	boolean isGifRes;
	AnimationDrawable animationDrawable;
	
	//In case of load resource not exist, pass 0 as _noDataImgId.
	public ImageLoader(Context _context, int _noDataImgId, ImageView _imageView)
	{
		imageView = _imageView;
		noDataId = _noDataImgId;
		imageView.setImageResource(noDataId);
		context = _context;
	}
	
	/**
	 * _loadingImageId must be a drawable the view exposes as an AnimationDrawable, such as an
	 * animation-list, or the cast on the next lines throws ClassCastException.
	 */
	public ImageLoader(Context _context, int _loadingImageId, int _noDataImgId, ImageView _imageView, boolean _isGifRes)
	{
		imageView = _imageView;
		noDataId = _noDataImgId;
		imageView.setImageResource(_loadingImageId);
		isGifRes = _isGifRes;
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		animationDrawable.start();
		context = _context;
	}
	
	/**
	 * Only affects what doInBackground and onPostExecute read later; the image the constructor
	 * already showed stays as it is.
	 */
	public void setNoDataResource(int _ResourceId)
	{
		noDataId = _ResourceId;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	@Override
	protected Bitmap doInBackground(String... params)
	{
		// Decode of the no-data resource, replaced once the URL parses; with an id of 0 no
		// resource is found.
		loadedBitmap = BitmapFactory.decodeResource(context.getResources(), noDataId); 
		try 
		{
			// Only the first argument to execute is used; calling execute with none makes
			// params[0] throw ArrayIndexOutOfBoundsException.
			URL url = new URL(params[0]);
			// decodeStream returns null when the data is not a decodable image, which
			// onPostExecute handles like a failed download.
			loadedBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			
			//Below is for debug.
			Log.i("HttpCode", url.openConnection().getHeaderFields().toString());
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			loadedBitmap = null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			loadedBitmap = null;
		}
		
		return loadedBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);
		
		if(isGifRes == true)
		{
			animationDrawable.stop();
		}
		
		// Tests the field, not result; both hold the same reference because doInBackground returns
		// loadedBitmap.
		if(loadedBitmap != null)
		{
			imageView.setImageBitmap(loadedBitmap);
		}
		else
		{
			imageView.setImageResource(noDataId);
		}
		
		if(mDelegate != null)
		{
			mDelegate.setImageBitmap(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}
}
