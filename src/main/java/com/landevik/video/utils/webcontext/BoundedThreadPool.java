/*
 * Executor that feeds tasks from a shared queue to a growable set of Worker threads. The queue
 * object is the lock guarding workerCount and the workers array. execute() adds a task and wakes
 * one waiting worker, first spawning a new worker when the queue is backing up. Workers poll tasks
 * and run them outside the lock. Once the queue is empty, a worker either waits (at or below
 * coreSize) or retires (above it), shrinking the pool back.
 */
package com.landevik.video.utils.webcontext;

import java.util.Queue;
import java.util.concurrent.Executor;

public class BoundedThreadPool implements Executor {
    // 最小干活线程数
    private final int coreSize;
    // 最大干活线程数
    private final int maxSize;
    // 工作线程优先级
    private final int threadPriority;
    // 工作队列
    private final Queue<Runnable> taskQueue;
    // 创建新线程的阈值
    private final int spawnThreshold;
    // 线程池ID
    private int poolId = 0;
    // 当前干活线程数
    private int workerCount;
    // 工作线程数组，前workerCount个为有效线程
    private final Thread[] workers;
    private volatile boolean running = true;

    private static int poolCount = 0;

    /**
     * coreSize must not exceed maxSize, since workers is sized maxSize and the constructor starts
     * coreSize threads at once.
     */
    public BoundedThreadPool(Queue<Runnable> taskQueue, int coreSize, int maxSize, int spawnThreshold, int threadPriority) {
        this.taskQueue = taskQueue;
        this.coreSize = coreSize;
        this.maxSize = maxSize;
        this.spawnThreshold = spawnThreshold;
        this.threadPriority = threadPriority;

        // 取得一个线程池ID
        this.poolId = BoundedThreadPool.poolCount++;

        workers = new Thread[maxSize];
        for (int i = 0; i < this.coreSize; i++) {
            workers[i] = new Worker(poolId, i, threadPriority);
            workers[i].start();
        }
        workerCount = this.coreSize;
    }

    @Override
    public void execute(Runnable r) {
        if (r == null) {
            return;
        }
        synchronized (taskQueue) {
            if (workerCount < maxSize) {
                // Queue size is checked before r is added; with spawnThreshold 0, a submit that
                // finds one task already waiting spawns a worker, and an empty pool always gets
                // one.
                if (workerCount == 0 || taskQueue.size() > spawnThreshold) {
                    workers[workerCount] = new Worker(poolId, workerCount, threadPriority);
                    workers[workerCount].start();
                    workerCount++;
                }
            }
            taskQueue.add(r);
            // Wakes a single waiting worker for the single task just added.
            taskQueue.notify();
        }
    }

    private class Worker extends Thread {
        private final int index;
        private final int priority;

        public Worker(int poolId, int index, int priority) {
            super("worker-" + poolId + "-" + priority + "-" + index);
            this.index = index;
            this.priority = priority;
        }

        @Override
        public void run() {
            try {
                currentThread().setPriority(priority);
            } finally {
                // nothing to do
            }

            while (running) {
                Runnable runnable = null;
                synchronized (taskQueue) {
                    if (taskQueue.isEmpty()) {
                        if (workerCount > coreSize) {
                            // maybe I am no need.
                            workers[index] = workers[workerCount - 1];
                            workers[workerCount - 1] = null;
                            workerCount--;
                            taskQueue.notify();
                            break;
                        } else {
                            try {
                                taskQueue.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        runnable = taskQueue.poll();
                    }
                }

                if (runnable != null) {
                    // Throwables from a task are swallowed so one failing task does not end the
                    // worker's loop.
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }
}
