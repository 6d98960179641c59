/*
 * Static threading hub. init() builds the background BoundedThreadPool, a main-thread Handler and
 * a Handler on a dedicated "internal" HandlerThread. init() must run before executeBackground,
 * postWork or postWorkDelayed, which use those fields unguarded; postMain and postMainDelayed
 * instead drop the task silently while mainHandler is null. It also reads total RAM from
 * /proc/meminfo and caches it to classify the device as low-memory.
 */
package com.landevik.video.utils.webcontext;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ThreadUtils {

    /**
     * With the value 1, init() sizes the background pool at 2 core and 6 maximum workers.
     */
    public static int coreCount = 1;

    static {
        new ScheduledThreadPoolExecutor(1);
    }

    private static BoundedThreadPool backgroundExecutor;

    private static Handler mainHandler = null;

    private static HandlerThread handlerThread = null;
    private static Handler workHandler = null;

    static long totalMemoryKb = 0;

    /**
     * 最大物理内存kB
     *
     * @return 0 if read /proc/meminfo failed
     */
    public static Long getTotalMemoryKb() {
        // A zero cache means either not yet read or a failed read, so a failed read is retried on
        // every call.
        if (totalMemoryKb == 0) {
            FileInputStream is = null;
            InputStreamReader isReader = null;
            BufferedReader reader = null;

            try {
                is = new FileInputStream("/proc/meminfo");
                isReader = new InputStreamReader(is);
                reader = new BufferedReader(isReader);
                String str = null;

                // 读到空行即停止
                while ((str = reader.readLine()) != null && str.length() > 0) {
                    if (str.startsWith("MemTotal:")) {
                        // Example: "MemTotal:       3915600 kB" drops the 9-character prefix,
                        // trims to "3915600 kB", and keeps the text before the space, giving
                        // 3915600.
                        String tmp = str.substring(9).trim();
                        int pos = tmp.indexOf(' ');
                        tmp = tmp.substring(0, pos);
                        totalMemoryKb = Long.parseLong(tmp);
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                closeQuietly(is);
                closeQuietly(isReader);
                closeQuietly(reader);
            }
        }

        return totalMemoryKb;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 启动一个后台线程，执行一些网络/文件等调用操作
     */
    public static void executeBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /**
     * 在主线程处理一个任务
     */
    public static void postMainDelayed(Runnable runnable, int ms) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.postDelayed(runnable, ms);
    }

    /**
     * 一般情况下不建议使用此方法，因为当时这个Handler的looper不一定是当前Looper
     */
    public static Handler getWorkHandler() {
        return workHandler;
    }

    public static void postMain(Runnable runnable) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * 在一个隔离线程运行Runnable
     */
    public static void postWorkDelayed(Runnable runnable, int ms) {
        workHandler.postDelayed(runnable, ms);
    }

    /** postWorkDelayed for a delay given as a long. */
    public static void postWorkDelayed(Runnable runnable, long ms) {
        workHandler.postDelayed(runnable, ms);
    }

    public static void postWork(Runnable runnable) {
        workHandler.post(runnable);
    }

    /**
     * 当前是否是主线程
     *
     * @return true为主线程
     */
    public static boolean isMainThread() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // myLooper is null on threads without a Looper, and mainLooper.equals(null) is false, so
        // those threads report false.
        return mainLooper.equals(myLooper);
    }

    static int memoryMb = -1;

    /**
     * 判断当前机器是否低内存，需要注意，调用了会将此值缓存
     */
    public static boolean isLowMemory() {
        if (memoryMb == -1) {
            // Example: 3915600 kB / 1024 = 3823 MB. If reading failed, 0 MB is cached and the
            // device counts as low-memory; only the first call reads, later calls reuse memoryMb.
            memoryMb = (int) (getTotalMemoryKb() / 1024);
        }
        return memoryMb < 300;
    }

    // 初始化
    public static void init() {
        int coreSize = Math.max(2, coreCount);
        int maxSize = coreCount * 4 + 2;

        // spawnThreshold 0 adds workers as soon as tasks start queuing, and priority 2 is set on
        // each worker thread.
        backgroundExecutor = new BoundedThreadPool(new LinkedBlockingQueue<Runnable>(), coreSize, maxSize, 0, 2);

        coreSize = Math.max(2, coreCount);
        maxSize = isLowMemory() ? coreCount + 1 : coreCount * 2;
        new BoundedThreadPool(new LinkedBlockingQueue<Runnable>(), coreSize, maxSize, 0, 4);
        mainHandler = new Handler(Looper.getMainLooper());
        handlerThread = new HandlerThread("internal");
        handlerThread.setPriority(4);
        handlerThread.start();
        // getLooper() waits until the started thread has its Looper, so start() has to come first.
        workHandler = new Handler(handlerThread.getLooper());
    }
}
