/*
 * Runs a status scan for a list of item types after a delay in seconds, using a one-thread
 * scheduled executor. Building the scanner schedules the first run. Each run passes the types and
 * this scanner to the current connector's asyncScanStatuses. A schedule runs once: restart queues
 * another run. stop shuts the executor down, and the next restart builds a new executor.
 */
package com.welvera.android.domovea.connector.ws;

import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.ServicesContext;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This is the Scanner protocl service. <br/>
 * <br/>
 * This service execute the search of statuses to the server after a delay.
 * 
 */
public class WebStatusScannerImpl implements WebStatusScanner {

    public WebStatusScannerImpl(String name, int delay, List<ItemTypeEnum> types) {
        this.name = name;
        this.delay = delay;
        this.types = types;
        startWithDelay(delay, types);
    }

    private ScheduledExecutorService refreshScheduledExecutor;

    // Scanning configuration
    private String name;
    private int delay;
    private List<ItemTypeEnum> types;

    @Override
    public void startWithDelay(int delay, List<ItemTypeEnum> types) {
        // Stopping first cancels any run still pending, so it cannot fire with the old delay or
        // types.
        stop();

        this.delay = delay;
        this.types = types;

        restart();
    }

    @Override
    public void restart() {

        // An executor that has been shut down rejects new tasks, so a new one is created.
        if (refreshScheduledExecutor == null || refreshScheduledExecutor.isShutdown() || refreshScheduledExecutor.isTerminated()) {
            refreshScheduledExecutor = Executors.newScheduledThreadPool(1);
        }
        refreshScheduledExecutor.schedule(loadStatusRunnable, delay, TimeUnit.SECONDS);
    }

    @Override
    public void stop() {
        if (refreshScheduledExecutor != null) {
            if (!refreshScheduledExecutor.isShutdown() && !refreshScheduledExecutor.isTerminated()) {
                // shutdownNow drops pending runs and interrupts one already running.
                refreshScheduledExecutor.shutdownNow();
            }
        }
    }

    private Runnable loadStatusRunnable = new Runnable() {

        @Override
        public void run() {
            fire();
        }
    };

    @Override
    public void fire() {
        // Runs on the calling thread with the current types, outside the schedule.
        ServicesContext.getInstance().currentConnector.asyncScanStatuses(types, this);
    }

}
