/*
 * Starts named threads and lets a caller block until all of them have ended. Each runnable is
 * wrapped so that, normally or after an exception, its thread removes itself from a deque guarded
 * by mutex. waitForAll keeps joining the first thread still listed until the deque is empty.
 */
package com.zalrevan.engine.util;

import java.util.Deque;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class ThreadController {

    private static final Logger LOG = Logger.getLogger(ThreadController.class);
    private final Deque<Thread> threads;
    private final Object mutex;

    public ThreadController() {
        threads = new LinkedList<Thread>();
        mutex = new Object();
    }

    public void addAndStartThread(String threadName, Runnable runnable) {
        synchronized (mutex) {
            RunnableTcWrapper rtcw = new RunnableTcWrapper(runnable);
            Thread thread = new Thread(rtcw, threadName);
            // The wrapper must know its own thread before it starts, so it can remove exactly that
            // entry.
            rtcw.setExecutorThread(thread);
            thread.start();
            // The thread is added after start but still inside mutex. The wrapper's removal also
            // needs mutex, so even a thread that ends at once is removed only after it was added.
            threads.add(thread);
        }
    }

    private void remove(Thread thread) {
        synchronized (mutex) {
            threads.remove(thread);
        }
    }

    public void waitForAll() {
        Thread thread;
        // Threads added while waiting are waited for too; the loop ends only when getFirst finds
        // the deque empty.
        while((thread = getFirst()) != null) {
            try {
                LOG.info("Waiting for: " + thread.getName());
                thread.join();
            } catch (InterruptedException ex) {
            }
        }
    }

    private Thread getFirst() {
        Thread thread = null;
        synchronized (mutex) {
            try {
                // An empty deque throws NoSuchElementException here, which is mapped to null.
                thread = threads.getFirst();
            } catch (NoSuchElementException ignore) {}

        }
        return thread;
    }

    private class RunnableTcWrapper implements Runnable {

        private final Runnable runnable;
        private Thread executorThread;

        public RunnableTcWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        public void setExecutorThread(Thread executorThread) {
            this.executorThread = executorThread;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } finally {
                // Removal sits in finally, so a runnable that throws still leaves the list, and
                // waitForAll cannot block on it forever.
                remove(executorThread);
            }
        }
    }

}
