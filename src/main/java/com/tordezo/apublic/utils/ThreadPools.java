/*
 * Shares one executor with 3 core threads that grows toward 20 only once its 50-slot queue is
 * full. Threads beyond the core count end after one idle second.
 */
package com.tordezo.apublic.utils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class ThreadPools {
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 20, 1,
            TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(50));
}
