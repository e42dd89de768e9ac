/*
 * Loads local image files into ImageViews off the main thread, downscaled to each view's size and
 * kept in a memory LRU cache keyed by path. loadImage serves cache hits at once and otherwise
 * queues a decode task. A background looper thread takes one queued task per message, in FIFO or
 * LIFO order, and hands it to a fixed thread pool, with mPoolSemaphore limiting how many are out.
 * Bitmaps return through mUIHandler, which draws one only if the view's tag still equals its path,
 * so a reused view never shows an older request.
 */
package com.minerex.smartvillage.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoader {
    private static ImageLoader sInstance;
    private LruCache<String, Bitmap> mMemoryCache;//图片缓存的核心对象

    private ExecutorService mExecutor;//线程池


    private TaskOrder mType = TaskOrder.LIFO;//任务调度类型
    private LinkedList<Runnable> mTaskQueue;


    private Thread mPoolThread;//后台轮询线程
    private Handler mPoolThreadHandler;
    private Handler mUIHandler;

    /**
     * Starts with no permits; the poll thread releases one once mPoolThreadHandler exists, so
     * addTask can wait for the handler rather than race the thread start.
     */
    private volatile Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);//保证mPoolThreadHandler不为空
    private volatile Semaphore mPoolSemaphore;//信号量,控制并发数为线程数

    private int mThreadCount = 1;

    public enum TaskOrder {
        FIFO, LIFO
    }

    private ImageLoader(int threadCount, TaskOrder taskOrder) {
        init(threadCount, taskOrder);
    }

    /**
     * 计算图片的压缩比例
     *
     * @param options   已解析出原图宽高的选项
     * @param reqWidth  需要的宽度
     * @param reqHeight 需要的高度
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        //原图的宽、高值
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;//压缩比例

        // Scaling applies only when both sides exceed the target. Example: 4000x3000 for a
        // 1080x1920 view gives round(3.70)=4 and round(1.56)=2, so 4 is used; a 4000x1000 image
        // keeps 1 because 1000 is below 1920.
        if (width > reqWidth && height > reqHeight) {

            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);

            inSampleSize = Math.max(widthRatio, heightRatio);

        }


        return inSampleSize;
    }

    /**
     * 返回合适大小的位图
     *
     * @param path   图片的绝对路径
     * @param width  图片的宽度
     * @param height 图片的高度
     */
    private Bitmap decodeSampledBitmapFromPath(String path, int width,
                                               int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不实际生成位图、获取宽高
        // This pass fills only outWidth and outHeight, so the full image is never allocated just
        // to learn its size.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        //使用获取到的insampleSize再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 根据imageView获取大小
     *
     * @param imageView 图片控件
     */
    private ImageSize getImageViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();

        DisplayMetrics displayMetrics = imageView.getContext()
                .getResources().getDisplayMetrics();

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        //wrap_content时不使用控件的实际宽度
        int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getWidth();

        if (width <= 0)
            width = lp.width;//获取布局参数中的宽度
        if (width <= 0)
            width = getImageViewFieldValue(imageView, "mMaxWidth");//检查最大值

        if (width <= 0)
            width = displayMetrics.widthPixels;

        //wrap_content时不使用控件的实际高度
        int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView.getHeight();

        if (height <= 0)
            height = lp.height;//获取布局参数中的高度
        if (height <= 0)
            height = getImageViewFieldValue(imageView, "mMaxHeight");//检查最大值

        if (height <= 0)
            height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;

        return imageSize;
    }

    private class ImageSize {
        int width;
        int height;
    }

    /**
     * threadCount and taskOrder count only on the first call; later calls return the existing
     * instance unchanged.
     */
    public static ImageLoader getInstance(int threadCount, TaskOrder taskOrder) {

        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader(threadCount, taskOrder);
                }
            }
        }
        return sInstance;
    }

    /**
     * 同步获取Task
     */
    private synchronized Runnable getTask() {
        Runnable task = null;
        if (mType == TaskOrder.FIFO)
            task = mTaskQueue.removeFirst();
        else if (mType == TaskOrder.LIFO)
            task = mTaskQueue.removeLast();
        return task;
    }

    /**
     * 同步添加任务
     */
    private synchronized void addTask(Runnable runnable) {
        try {
            // Waits only while the poll thread has not yet created its handler; after that the
            // field is set and the semaphore is not touched again.
            if (mPoolThreadHandler == null)
                mSemaphorePoolThreadHandler.acquire();
        } catch (InterruptedException e) {
        }
        mTaskQueue.add(runnable);
        // One message per task: each message makes the poll thread take exactly one task from the
        // queue.
        mPoolThreadHandler.sendEmptyMessage(0x110);
    }

    /**
     * 获取缓存中的Bitmap
     */
    private Bitmap getBitmapFromLruCache(String imagePath) {
        return mMemoryCache.get(imagePath);
    }

    private class ImageHolder {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }

    /**
     * 加载图片,并最终回调ImageHolder
     */
    public void loadImage(final String imagePath, final ImageView imageView) {

        imageView.setTag(imagePath);

        // Built on the first call with the calling thread's looper, so that first call must come
        // from a thread that has one, and every result is delivered on that thread.
        if (mUIHandler == null)
            mUIHandler = new Handler() {
                public void handleMessage(Message message) {

                    ImageHolder holder = (ImageHolder) message.obj;
                    ImageView container = holder.imageView;
                    Bitmap bitmap = holder.bitmap;
                    String path = holder.path;

                    if (container.getTag().toString().equals(path)) {
                        container.setImageBitmap(bitmap);
                    }
                }
            };

        Bitmap bitmap = getBitmapFromLruCache(imagePath);

        // A cache hit is posted through mUIHandler too, so the image appears on a later turn of
        // that thread's loop, not during this call.
        if (bitmap != null) {
            ImageHolder holder = new ImageHolder();
            holder.bitmap = bitmap;
            holder.imageView = imageView;
            holder.path = imagePath;

            Message message = Message.obtain();
            message.obj = holder;
            mUIHandler.sendMessage(message);

        } else {
            addTask(new Runnable() {

                @Override
                public void run() {
                    ImageSize imageSize = getImageViewSize(imageView);
                    int reqWidth = imageSize.width;
                    int reqHeight = imageSize.height;

                    Bitmap bitmap = decodeSampledBitmapFromPath(imagePath, reqWidth, reqHeight);
                    addBitmapToLruCache(imagePath, bitmap);

                    ImageHolder holder = new ImageHolder();
                    // Read back from the cache: if another task cached this path first, that
                    // bitmap is shown and this decode is not stored.
                    holder.bitmap = getBitmapFromLruCache(imagePath);
                    holder.imageView = imageView;
                    holder.path = imagePath;

                    Message message = Message.obtain();
                    message.obj = holder;
                    mUIHandler.sendMessage(message);


                    // Returns the permit the poll thread took when it dispatched this task.
                    mPoolSemaphore.release();
                }
            });
        }

    }

    private void addBitmapToLruCache(String key, Bitmap bitmap) {
        if (getBitmapFromLruCache(key) == null) {
            if (bitmap != null)
                mMemoryCache.put(key, bitmap);
        }
    }

    private void init(int threadCount, TaskOrder taskOrder) {
        //后台轮询
        mPoolThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //线程池去取出任务进行执行
                        mExecutor.execute(getTask());
                        try {
                            mPoolSemaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                mSemaphorePoolThreadHandler.release();
                Looper.loop();
            }
        };

        mPoolThread.start();

        //获取可用内存最大值,单位字节
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit in bytes, matching the byte count from sizeOf. Example: a
        // 256 MiB limit gives 33554432 bytes; a 1000x750 bitmap at 4 bytes per pixel counts
        // 3000000, so about eleven fit.
        int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            //测量bitmap的大小
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {

                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        mExecutor = Executors.newFixedThreadPool(threadCount);

        mPoolSemaphore = new Semaphore(threadCount);
        mTaskQueue = new LinkedList<Runnable>();

        mType = taskOrder == null ? TaskOrder.LIFO : taskOrder;

    }

    /**
     * 通过反射获取ImageView的字段值
     *
     * @param object    ImageView对象
     * @param fieldName 字段名
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        // Reads a private ImageView int field by reflection; a failure, a value of zero or less,
        // or Integer.MAX_VALUE gives 0, so the caller falls back to the screen size.
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
                Log.e("TAG", value + "");
            }
        } catch (Exception e) {
        }
        return value;
    }
}
