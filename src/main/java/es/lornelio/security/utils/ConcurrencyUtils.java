package es.lornelio.security.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the report thread pools.
 */
public class ConcurrencyUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConcurrencyUtils.class);

    private ConcurrencyUtils() {
    }

    /**
     * Stops the pool from taking work and waits up to a minute for running tasks, then cancels
     * what is left.
     */
    public static void shutdownExecutorService(ExecutorService executorService) {
        executorService.shutdown();
        try {
            // shutdown does not wait by itself. This call blocks until the tasks end or the minute
            // runs out.
            if (!executorService.awaitTermination(1, TimeUnit.MINUTES)) {
                // Interrupts the running tasks and drops the queued ones without waiting for them
                // to stop.
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while waiting for the thread pool to finish", e);
            executorService.shutdownNow();
            // Catching InterruptedException cleared the interrupt flag. Setting it again lets
            // callers further up still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
