package it.raldedex.ia2.tapclient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

/**
 * Creates pool threads that carry this library's class loader as context
 * class loader, so that JAXB finds its implementation on them.
 */
public class JaxbForkJoinWorkerThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory {

    private static final ExecutorService JAXB_EXECUTOR = new ForkJoinPool(
            Runtime.getRuntime().availableProcessors(), new JaxbForkJoinWorkerThreadFactory(), null, false);

    public static ExecutorService getJaxbExecutor() {
        return JAXB_EXECUTOR;
    }

    @Override
    public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
        ForkJoinWorkerThread thread = new ForkJoinWorkerThread(pool) {
        };
        thread.setContextClassLoader(JaxbForkJoinWorkerThreadFactory.class.getClassLoader());
        return thread;
    }

}
