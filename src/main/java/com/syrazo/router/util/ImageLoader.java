/*
 * Builds 100x100 thumbnails of local image files and videos on a fixed thread pool and keeps them
 * in a memory-bounded LRU cache keyed by path. A downLoad call sets the view from the cache only
 * when the view's tag equals the path and the cache holds that path. Otherwise it queues a
 * background task that decodes and caches the bitmap without touching the view, so the image
 * appears on a later call for the same view and path. Image files are decoded with subsampling and
 * rotation, and videos through ThumbnailUtils.
 */
package com.syrazo.router.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syrazo.router.ui.imageview.BitMapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
    
    /**
     * Shared between the calling thread and the pool's worker threads; LruCache's get and put are
     * synchronized, and the least recently used entries are evicted once the summed KB sizes pass
     * the limit.
     */
    private LruCache<String, Bitmap> cache;
    /**
     * One worker per available processor; further tasks wait in the pool's queue.
     */
    private ExecutorService service = Executors.newFixedThreadPool(Runtime .getRuntime().availableProcessors());
    
    public ImageLoader(Context context)
    {
        // maxMemory in KB divided by eight. For example, a 64 MB heap gives 65536 / 8 = 8192, and
        // each bitmap counts its size in KB against it.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxSize / 8;
        cache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Reports the bitmap's pixel bytes in KB, the same unit as the limit: a 100x100
                // ARGB_8888 bitmap has 400 bytes per row times 100 rows, which is 40000 bytes, so
                // it counts as 39.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }
    
    public void downLoad(ImageView v, String url)
    {
        // Requiring the tag to hold the path keeps a reused view tagged with another path from
        // getting this bitmap.
        if (v.getTag().toString().equals(url) && cache.get(url) != null)
        {
            v.setImageBitmap(cache.get(url));
        }
        else
        {
            LoadBean bean = new LoadBean(url, v);
            // The task only fills the cache; nothing here updates the view after decoding.
            service.submit(new MyRunnable(bean));
        }
    }
    
    /**
     * Same cache check as the image variant, but a miss queues a video-thumbnail task, with the
     * prefix stored as the bean's name.
     */
    public void downLoad(ImageView v, String url, Bitmap bitmap, String prefix)
    {
        
        if (v.getTag().toString().equals(url) && cache.get(url) != null)
        {
            v.setImageBitmap(cache.get(url));
        }
        else
        {
            LoadBeanVideo bean = new LoadBeanVideo(url, v, prefix);
            service.submit(new MyRunnableVideo(bean));
        }
    }
    
    /**
     * Takes a frame of the video at the given kind, then centers and crops it to width by height;
     * OPTIONS_RECYCLE_INPUT frees the intermediate frame.
     */
    public Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind)
    {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    
    private Bitmap getBitmap2Url(String url)
    {
        
        File file = new File(url);
        // Returns null for a missing file or one that fails to decode; a file that decodes is
        // decoded a second time to produce the returned bitmap.
        if (file.exists() && decodeFile(file) != null)
        {
            return decodeFile(file);
        }
        else
        {
            return null;
        }
    }
    
    private Bitmap decodeFile(File f)
    {
        Bitmap o2;
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            
            final int REQUIRED_SIZE = 100;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves both dimensions while both halves stay at least 100, doubling the sample size
            // each time: a 1000x800 image steps through 500x400, 250x200 and 125x100, giving scale
            // 8.
            while (true)
            {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE)
                {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2_options = new BitmapFactory.Options();
            o2_options.inJustDecodeBounds = false;
            o2_options.inSampleSize = scale;
            in = new FileInputStream(f);
            o2 = BitmapFactory.decodeStream(in, null,
                    o2_options);
            in.close();
            // Decoding with inSampleSize 8 gives roughly 125x100; the angle from BitMapUtils then
            // rotates it, and createScaledBitmap forces 100x100, ignoring the aspect ratio.
            int angle = BitMapUtils.readPictureDegree(f.getAbsolutePath());
            o2 = BitMapUtils.rotaingImageView(angle, o2);
            Bitmap bit = Bitmap.createScaledBitmap(o2, 100, 100, false);
            
            // The full-size bitmap is freed once the scaled copy exists, unless it already was
            // 100x100 and so is the result itself.
            if (null != o2 && o2 != bit)
            {
                o2.recycle();
                if (!o2.isRecycled())
                {
                    o2.recycle();
                }
            }
            return bit;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception exception)
        {
        }
        
        return null;
    }
    
    private class MyRunnable implements Runnable
    {
        private LoadBean bean;
        
        public MyRunnable(LoadBean bean)
        {
            this.bean = bean;
        }
        
        @Override
        public void run()
        {
            // Runs on a pool thread; a null result leaves the cache unchanged, so a later downLoad
            // for the same path queues another decode.
            Bitmap bit = getBitmap2Url(bean.getUrl());
            if (bit != null)
            {
                cache.put(bean.getUrl(), bit);
            }
            
        }
        
    }
    
    private class MyRunnableVideo implements Runnable
    {
        private LoadBeanVideo bean;
        
        public MyRunnableVideo(LoadBeanVideo bean)
        {
            this.bean = bean;
        }
        
        @Override
        public void run()
        {
            // Asks for the full-screen kind of frame, which getVideoThumbnail then cuts down to
            // 100x100.
            Bitmap bit = getVideoThumbnail(bean.url, 100, 100, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bit != null)
            {
                cache.put(bean.url, bit);
            }
            
        }
        
    }
    
    /**
     * Carries the path and target view into a worker; the task reads only the path.
     */
    class LoadBean
    {
        private String url;
        private ImageView v;
        
        public LoadBean(String url, ImageView v)
        {
            this.url = url;
            this.v = v;
        }
        
        public String getUrl()
        {
            return url;
        }
        
        public void setUrl(String url)
        {
            this.url = url;
        }
        
        public ImageView getV()
        {
            return v;
        }
        
        public void setV(ImageView v)
        {
            this.v = v;
        }
        
    }
    
    /**
     * Video counterpart of LoadBean with public fields; the task reads only url.
     */
    class LoadBeanVideo
    {
        public String url;
        public ImageView v;
        public String name;
        
        public LoadBeanVideo(String url, ImageView v, String name)
        {
            this.url = url;
            this.v = v;
            this.name = name;
        }
        
    }
}
