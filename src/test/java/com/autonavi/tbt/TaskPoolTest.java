/*
 * Checks TaskPool on a one-thread pool. A task submitted again while it is still queued runs once,
 * and a finished task can be submitted and run again. release interrupts the running task, drops
 * queued ones, refuses new submits and lets getInstance build a new pool. Job tasks count their
 * runs and block on a latch gate, so the tests control when the single thread becomes free.
 */
package com.autonavi.tbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskPool with its callback TaskPoolListener: queueing, forgetting finished tasks, cancelling all. */
@RunWith(RobolectricTestRunner.class)
public class TaskPoolTest {

	/** Counts its runs; holds its thread until the gate opens. */
	static class Job extends PoolTask {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch ended = new CountDownLatch(1);
		/**
		 * OPEN passes at once, while a fresh latch of 1 holds the thread until countDown or an
		 * interrupt.
		 */
		final CountDownLatch gate;
		volatile boolean interrupted;

		Job(CountDownLatch gate) {
			this.gate = gate;
		}

		@Override
		public void runTask() {
			runs.incrementAndGet();
			started.countDown();
			try {
				gate.await();
			} catch (InterruptedException e) {
				// Set when release interrupts the waiting thread; ended still counts down
				// afterwards.
				interrupted = true;
			}
			ended.countDown();
		}
	}

	private static final CountDownLatch OPEN = new CountDownLatch(0);

	@After
	public void clearPool() {
		// Releasing after each test makes the next getInstance start a fresh pool.
		TaskPool.release();
	}

	/** Runs a task on the one-thread pool and waits for it: every task before it has ended. */
	private static void drain(TaskPool pool) throws Exception {
		Job marker = new Job(OPEN);
		pool.submit(marker);
		assertTrue(marker.ended.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void queuedTaskRunsOnceAndFinishedOneIsForgotten() throws Exception {
		TaskPool pool = TaskPool.getInstance(1);
		CountDownLatch gate = new CountDownLatch(1);
		Job blocker = new Job(gate);
		Job job = new Job(OPEN);
		pool.submit(blocker);
		// Waiting for start ensures the blocker occupies the thread, so job stays queued for both
		// submits.
		assertTrue(blocker.started.await(5, TimeUnit.SECONDS));
		pool.submit(job);
		pool.submit(job); // still queued: dropped
		gate.countDown();
		drain(pool);
		assertEquals(1, job.runs.get());

		pool.submit(job); // finished, so no longer known: runs again
		drain(pool);
		assertEquals(2, job.runs.get());
	}

	@Test
	public void cancelAllInterruptsRunningAndDropsQueued() throws Exception {
		TaskPool pool = TaskPool.getInstance(1);
		Job running = new Job(new CountDownLatch(1));
		Job queued = new Job(OPEN);
		pool.submit(running);
		pool.submit(queued);
		assertTrue(running.started.await(5, TimeUnit.SECONDS));

		TaskPool.release();
		// ended can only pass here through the interrupt, since the running job's gate is never
		// opened.
		assertTrue(running.ended.await(5, TimeUnit.SECONDS));
		assertTrue(running.interrupted);
		assertEquals(0, queued.runs.get());
		try {
			pool.submit(new Job(OPEN));
			fail("a stopped pool took a task");
		} catch (TaskPoolException e) {
			assertEquals("thread pool has exception", e.getMessage());
		}
		assertNotSame(pool, TaskPool.getInstance(1));
	}
}
