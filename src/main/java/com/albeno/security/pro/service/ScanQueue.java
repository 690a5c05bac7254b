/*
 * Keeps the pending freeze tasks in a list guarded by that list's own monitor, and lets a Worker
 * thread drain them in insertion order, handing each to FreezeScanner.run one at a time. The
 * worker clears running and exits inside the lock when it finds the list empty. A check of running
 * made under that lock therefore never sees true after the worker has decided to stop.
 */
package com.albeno.security.pro.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The freeze runs waiting for their turn. A worker thread takes them in order and stops when the
 * queue is empty.
 */
public class ScanQueue {
    /** The waiting runs; also the lock of the queue. */
    public final List<Task> tasks = new ArrayList<>();
    public volatile boolean running;
    public Thread thread;

    final FreezeScanner scanner;

    ScanQueue(FreezeScanner scanner) {
        this.scanner = scanner;
    }

    /** One run: the packages to stop and who hears of it. */
    public static class Task {
        public List<String> packages;
        /** Package to the minutes of battery life stopping it gives. */
        public Map<String, Integer> minutesMap;
        final FreezeScanner.Callback callback;

        private Task(List<String> packages, FreezeScanner.Callback callback) {
            this.packages = packages;
            this.callback = callback;
        }

        public static Task create(List<String> packages, FreezeScanner.Callback callback) {
            return new Task(packages, callback);
        }

        @Override
        public boolean equals(Object o) {
            // Two tasks are equal when their package lists print the same, whatever their callback
            // or minutes. [a, b] and [b, a] differ, and two null lists are equal because both
            // print null.
            return o instanceof Task && String.valueOf(packages).equals(String.valueOf(((Task) o).packages));
        }

        @Override
        public int hashCode() {
            // Hashes the same string equals compares, so equal tasks share a hash.
            return String.valueOf(packages).hashCode();
        }
    }

    /** Runs the queued tasks one after the other. */
    public static class Worker extends Thread {
        private final ScanQueue queue;

        public Worker(ScanQueue queue) {
            super("FreezeWorker");
            this.queue = queue;
        }

        @Override
        public void run() {
            while (true) {
                Task task;
                synchronized (queue.tasks) {
                    if (queue.tasks.isEmpty()) {
                        queue.running = false;
                        return;
                    }
                    // Taken from the head, so tasks run first in, first out. The lock is released
                    // before the run, so adding tasks never waits for a run to end.
                    task = queue.tasks.remove(0);
                }
                // Runs on this thread and blocks until the whole task, including its main-thread
                // callbacks, is done.
                queue.scanner.run(task);
            }
        }
    }
}
