/*
 * Shows network images as ImageView backgrounds, taking the URL from each view's tag. A hit in the
 * soft-reference cache is applied at once. A miss shows the default drawable and hands the view
 * and URL to a single worker thread, which downloads, caches and posts the result through the
 * Handler given to the constructor. The worker sleeps when its queue drains and is woken by
 * enqueue, or is replaced by a new one once it has ended.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoader {
    private Context context;
    private Handler handler;
    private LoaderThread loaderThread;
    /**
     * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry is removed
     * and reloaded on the next display.
     */
    private Map<String, SoftReference<Bitmap>> cache;

    public ImageLoader(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
        this.cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public static void closeQuietly(InputStream in, OutputStream out){
        try{
            if (in != null){
                in.close();
            }
            if(out != null){
                out.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when connecting or reading fails, or when BitmapFactory cannot decode the data.
     */
    public static Bitmap downloadBitmap(String url){
        Bitmap bitmap;
        InputStream in = null;
        try{
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
            // 15 s each for connecting and for every read, so a stalled host can't hold the worker.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            //  连接
            conn.connect();
            //  返回HTTP内容
            in = conn.getInputStream();
            //  解码
            bitmap = BitmapFactory.decodeStream(in);
        }catch (IOException e){
            e.printStackTrace();
            bitmap = null;
        }finally {
            closeQuietly(in, null);
        }
        return bitmap;
    }

    public int defaultImageResId(){
        return ResourceUtil.getResourceId(this.context, "R.drawable.x_default_load_image");
    }

    public void displayImage(ImageView view) {
        String url = (String) view.getTag();
        // A reference cleared by the VM, or one holding a failed download's null, is dropped so
        // the image is fetched again.
        if (this.cache.containsKey(url)) {
            Bitmap bitmap = this.cache.get(url).get();
            if (bitmap != null) {
                view.setBackground(new BitmapDrawable(this.context.getResources(), bitmap));
                return;
            } else {
                this.cache.remove(url);
            }
        }

        view.setBackgroundResource(this.defaultImageResId());

        // One worker thread per loader is started on the first miss; later misses are queued to
        // it while it lives.
        if (this.loaderThread == null || !this.loaderThread.isAlive()) {
            this.loaderThread = new LoaderThread(view, url);
            this.loaderThread.start();
        } else {
            this.loaderThread.enqueue(view, url);
        }

    }

    public void clearCache() {
        if (this.cache != null) {
            // Iterating a synchronizedMap requires holding its lock, or concurrent puts from the
            // worker could break the loop.
            synchronized (this.cache) {
                for (Map.Entry<String, SoftReference<Bitmap>> entry : this.cache.entrySet()) {
                    Bitmap bitmap = entry.getValue().get();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                this.cache.clear();
            }
        }
    }

    private class LoaderThread extends Thread {
        /**
         * Keyed by URL in insertion order, so requests are served oldest first, and a URL already
         * waiting keeps its place while its view is replaced by the newest one.
         */
        private LinkedHashMap<String, ImageView> pending;
        /**
         * True while the worker is parked in wait, which tells enqueue that a notify is needed.
         */
        private boolean idle;

        public LoaderThread(ImageView view, String url) {
            this.pending = new LinkedHashMap();
            this.pending.put(url, view);
        }

        public synchronized void enqueue(ImageView view, String url) {
            this.pending.remove(view);
            this.pending.put(url, view);
            if (this.idle) {
                // notify requires holding the thread object's monitor, which this method takes.
                LoaderThread.super.notify();
            }

        }

        public void run() {
            try {
                while (this.pending.size() > 0) {
                    this.idle = false;
                    String url;
                    final ImageView view;
                    synchronized (this) {
                        // Takes the oldest entry under the same lock enqueue uses, so a concurrent
                        // add cannot corrupt the map.
                        url = this.pending.keySet().iterator().next();
                        view = this.pending.remove(url);
                    }
                    // Reference comparison: the view is loaded only if its tag is still the very
                    // String queued, so a view rebound to another URL is skipped.
                    if (view.getTag() == url) {
                        final Bitmap bitmap = downloadBitmap(url);
                        // Cached even if the view has moved on, so a later display of this URL is
                        // a hit.
                        ImageLoader.this.cache.put(url, new SoftReference(bitmap));
                        // Checked again after the download because the tag may have changed in the
                        // meantime.
                        if (url == view.getTag()) {
                            ImageLoader.this.handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        view.setBackground(new BitmapDrawable(ImageLoader.this.context.getResources(), bitmap));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            });
                        }
                    }

                    // 队列为空时等待新的请求
                    synchronized (this) {
                        // Parks only when nothing arrived during the download; after waking, the
                        // while condition picks up whatever enqueue added.
                        if (this.pending.isEmpty()) {
                            this.idle = true;
                            LoaderThread.super.wait();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception, including an interrupt during wait, ends the worker, and the next
                // cache miss then starts a new one.
                ex.printStackTrace();
            }

        }
    }
}
