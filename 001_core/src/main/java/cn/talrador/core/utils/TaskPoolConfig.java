package cn.talrador.core.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description 线程池配置
 */
@Configuration
public class TaskPoolConfig {

    // 最大执行线程数
    private static final int MAX_POOL_SIZE = 40;

    /**
     * 核心线程数：CPU核数 * 2 + 1，不超过最大执行线程数
     */
    private static final int CORE_POOL_SIZE = Math.min(Runtime.getRuntime().availableProcessors() * 2 + 1, MAX_POOL_SIZE);

    private static final String THREAD_NAME = "talrador-queue-thread-%d";

    /**
     * 创建线程池
     */
    @Bean("queueThreadPool")
    public ExecutorService taskExecutor() {
        // The %d is filled by a counter per factory, naming threads talrador-queue-thread-0, -1
        // and so on.
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat(THREAD_NAME).build();

        // The queue is unbounded, so extra tasks wait in it instead of adding threads. At most
        // CORE_POOL_SIZE threads run, e.g. 17 on 8 processors and 40 from 20 processors up.
        ExecutorService threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threadFactory, new ThreadPoolExecutor.AbortPolicy());
        return threadPool;
    }
}
