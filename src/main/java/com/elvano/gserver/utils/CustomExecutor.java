/*
 * A process-wide wrapper over one single-thread executor. GServerSDK posts every job here, so
 * cache writes and uploads never run at the same time and mLastUpload needs no lock.
 */
package com.elvano.gserver.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The gserver worker: one background thread, so the tasks run one after another in order.
 */
public class CustomExecutor implements Executor
{
    /**
     * Created along with the holder on the first getInstance call.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    private CustomExecutor()
    {
    }

    public static CustomExecutor getInstance()
    {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl
    {
        private static final CustomExecutor mInstance = new CustomExecutor();
    }

    @Override
    public void execute(Runnable task)
    {
        mExecutor.execute(task);
    }
}
