package com.garlavo.android.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlavo.android.common.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into views off the UI thread. Tasks wait in a queue and run on at most
 * {@link ImageOptions#maxExecutable} threads; a waiting task that has priority runs before the
 * others, which run in the order they were registered. Register, destroy and every task callback
 * run on the UI thread.
 * <p>
 * A new task replaces the task of the same view, or of the same task id: a waiting one is dropped
 * and a running one is not shown. After {@link #destroy()} nothing is shown any more.
 */
public class LazyImageFetcher {

    /**
     * Options of one fetcher. Sizes are decoded bitmap sizes in bytes (4 bytes a pixel).
     */
    public static class ImageOptions {
        /** The most images loaded at the same time. */
        public int maxExecutable = 1;
        /** The most bytes a decoded image may take; larger images are down-sampled. */
        public int maxImageSize = 256 * 1024;
        /** maxImageSize for Nexus devices. */
        public int maxImageSize4Nexus = 256 * 1024;
        /** How many more times an image is decoded at half the size when it is still too large. */
        public int maxResample = 2;
        /** Keeps loaded images for reuse by URL, as many as the maxReady of register allows. */
        public boolean cacheImages = true;
    }

    /**
     * One image to load into one view. hide() runs when the task is registered, show(Bitmap) when
     * the image is loaded.
     */
    public static class ImageTask {

        protected final String url;
        protected final View imageView;
        protected final ProgressBar progressBar;
        /**
         * The value of {@link #generateId()}, set when the task is registered.
         */
        protected String taskId;

        private volatile boolean mCancelled;
        private int mMaxReady;

        public ImageTask(String url, View imageView, ProgressBar progressBar) {
            this.url = url;
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        /**
         * Clears the view and shows the progress bar.
         */
        public void hide() {
            if (imageView instanceof ImageView) {
                ((ImageView) imageView).setImageDrawable(null);
            } else {
                imageView.setBackgroundDrawable(null);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the image (an ImageView gets it as its image, any other view as its background)
         * and hides the progress bar. A view left invisible while loading is made visible again.
         *
         * @param bitmap the image, or null when it could not be loaded, which leaves the view empty
         */
        public void show(Bitmap bitmap) {
            BitmapUtil.setBitmap(imageView, bitmap);
            if (imageView.getVisibility() == View.INVISIBLE) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Asked when a thread is free; waiting tasks with priority run first.
         */
        public boolean hasPriority() {
            return false;
        }

        /**
         * The id that a newer task must share to replace this one. Null means the task is matched
         * by its view only.
         */
        public String generateId() {
            return null;
        }

        private boolean replacedBy(ImageTask task) {
            return imageView == task.imageView || (task.taskId != null && task.taskId.equals(taskId));
        }
    }

    private static final int BYTES_PER_PIXEL = 4;

    private final ImageOptions mOptions;
    private final int mMaxImageSize;
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<ImageTask> mWaiting = new LinkedList<ImageTask>();
    private final ArrayList<ImageTask> mRunning = new ArrayList<ImageTask>();
    /**
     * Loaded images by URL, least recently used first.
     */
    private final LinkedHashMap<String, Bitmap> mReady = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private boolean mDestroyed;

    public LazyImageFetcher(ImageOptions options) {
        mOptions = options;
        mMaxImageSize = Build.MODEL != null && Build.MODEL.contains("Nexus")
                ? options.maxImageSize4Nexus : options.maxImageSize;
        mExecutor = Executors.newFixedThreadPool(options.maxExecutable, new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "LazyImageFetcher");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Queues a task for its view, replacing the older task of the same view or id. An image
     * already kept for the URL is shown at once.
     *
     * @param task the task
     * @param maxReady how many loaded images this fetcher keeps for reuse once this task is done
     *            (only with {@link ImageOptions#cacheImages}); 0 keeps none
     */
    public void register(ImageTask task, int maxReady) {
        if (mDestroyed) {
            return;
        }
        task.taskId = task.generateId();
        task.mMaxReady = maxReady;

        Iterator<ImageTask> waiting = mWaiting.iterator();
        while (waiting.hasNext()) {
            if (waiting.next().replacedBy(task)) {
                waiting.remove();
            }
        }
        for (ImageTask running : mRunning) {
            if (running.replacedBy(task)) {
                running.mCancelled = true;
            }
        }

        Bitmap ready = mOptions.cacheImages ? mReady.get(task.url) : null;
        if (ready != null) {
            task.show(ready);
            return;
        }
        task.hide();
        mWaiting.add(task);
        startTasks();
    }

    /**
     * Drops every waiting task, stops the threads and forgets the kept images. Images still loading
     * are not shown.
     */
    public void destroy() {
        mDestroyed = true;
        mWaiting.clear();
        for (ImageTask running : mRunning) {
            running.mCancelled = true;
        }
        mRunning.clear();
        mReady.clear();
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
    }

    private void startTasks() {
        while (mRunning.size() < mOptions.maxExecutable && !mWaiting.isEmpty()) {
            ImageTask next = mWaiting.getFirst();
            for (ImageTask task : mWaiting) {
                if (task.hasPriority()) {
                    next = task;
                    break;
                }
            }
            mWaiting.remove(next);
            mRunning.add(next);
            mExecutor.execute(new Loader(next));
        }
    }

    private void onLoaded(ImageTask task, Bitmap bitmap) {
        if (mDestroyed) {
            return;
        }
        mRunning.remove(task);
        if (!task.mCancelled) {
            if (bitmap != null && mOptions.cacheImages && task.mMaxReady > 0) {
                mReady.put(task.url, bitmap);
                Iterator<String> oldest = mReady.keySet().iterator();
                while (mReady.size() > task.mMaxReady) {
                    oldest.next();
                    oldest.remove();
                }
            }
            task.show(bitmap);
        }
        startTasks();
    }

    private class Loader implements Runnable {

        private final ImageTask mTask;

        Loader(ImageTask task) {
            mTask = task;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            if (!mTask.mCancelled) {
                try {
                    bitmap = decode(ImageFetch.download(mTask.url));
                } catch (Exception e) {
                    bitmap = null;
                }
            }
            final Bitmap result = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLoaded(mTask, result);
                }
            });
        }
    }

    /**
     * Decodes with the smallest power-of-two sample whose estimated size fits maxImageSize. If
     * the decoded image is still too large (or memory runs out), it is decoded again at half the
     * size, at most maxResample times; an image that never fits is dropped.
     */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (estimate(options.outWidth, options.outHeight, sample) > mMaxImageSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        for (int resample = 0; resample <= mOptions.maxResample; resample++) {
            options.inSampleSize = sample;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
            if (bitmap != null) {
                if ((long) bitmap.getRowBytes() * bitmap.getHeight() <= mMaxImageSize) {
                    return bitmap;
                }
                bitmap.recycle();
            }
            sample *= 2;
        }
        return null;
    }

    private static long estimate(int width, int height, int sample) {
        return (long) ((width + sample - 1) / sample) * ((height + sample - 1) / sample) * BYTES_PER_PIXEL;
    }
}
