/*
 * Builds a Picasso instance whose `load(Uri)` and `load(int)` both return `RequestCreatorWapper`
 * builders. `newExtendPicasso` wires an `LruCache`, `PicassoExecutorService` and a `Dispatcher`
 * with the default downloader. It registers the extended file and network handlers, which share
 * the dispatcher's downloader and stats, and adds a listener that logs load failures.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.studio.os.LogCat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PicassoWapper extends Picasso {

	PicassoWapper(Context context, Dispatcher dispatcher, Cache cache, Listener listener, RequestTransformer requestTransformer, List<RequestHandler> extraRequestHandlers, Stats stats, Bitmap.Config defaultBitmapConfig, boolean indicatorsEnabled, boolean loggingEnabled) {
		super(context, dispatcher, cache, listener, requestTransformer, extraRequestHandlers, stats, defaultBitmapConfig, indicatorsEnabled, loggingEnabled);
	}

	@Override
	public RequestCreator load(Uri uri) {
		// A URI request carries resource id 0; a resource request carries a null URI.
		return newRequestCreator(uri, 0);
	}
	
	@Override
	public RequestCreator load(int resourceId) {
		return newRequestCreator(null, resourceId);
	}

	private RequestCreator newRequestCreator(Uri uri, int resourceId) {
	    	return new RequestCreatorWapper(this, uri, resourceId);
  	}

	
	public static Picasso newExtendPicasso(Context ctx) {
		Picasso picasso = null;
		// Uses the application context so the instance holds no shorter-lived context.
		Context context = ctx.getApplicationContext();
	    final LruCache cache = new LruCache(context);
	    ExecutorService service = new PicassoExecutorService();

	    Dispatcher dispatcher = new Dispatcher(context, service, HANDLER, Utils.createDefaultDownloader(context), cache, new Stats(cache));
	    List<RequestHandler> list = new ArrayList<RequestHandler>();
	    // These extra handlers are consulted ahead of Picasso's built-in file and network
	    // handlers, so they take file and network URIs.
	    list.add(new FileRequestHandlerExtend(context));
	    list.add(new NetworkRequestHandlerExtend(context, dispatcher.downloader, dispatcher.stats));
	    picasso = newPicasso(context, dispatcher, list, Bitmap.Config.ARGB_8888); 
		return picasso;
	}
	
  private static Picasso newPicasso(Context context, Dispatcher dispatcher,
      List<RequestHandler> extraRequestHandlers, Bitmap.Config defaultBitmapConfig) {
    // Identity request transformer; debug indicators and logging are off.
    return new PicassoWapper(context, dispatcher, dispatcher.cache, newListener(), RequestTransformer.IDENTITY,
    		extraRequestHandlers, dispatcher.stats, defaultBitmapConfig, false, false);
  }

  private static Listener newListener() {
    return new Listener() {
		@Override
		public void onImageLoadFailed(Picasso paramPicasso, Uri paramUri, Exception paramException) {
			// Logs the failing URI with its exception.
			LogCat.e("Uri: %s -> %s", paramUri, paramException);
		}
    };
  }
}
