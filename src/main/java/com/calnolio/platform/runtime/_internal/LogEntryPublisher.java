/*
 * Buffers process log items for one subscriber under request-based backpressure. Offered items go
 * straight to the subscriber while demand remains; otherwise they queue until request drains them.
 * The stream completes once it is closed with an empty queue, and both completion and cancel run
 * onDone.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.util.ArrayDeque;
import java.util.Queue;

@EnhancedBySuperJava
public final class LogEntryPublisher implements Publisher<ProcessLogItem> {
  private final Queue<ProcessLogItem> items = new ArrayDeque<>();
  private final Runnable onDone;
  private Subscriber<ProcessLogItem> subscriber;
  private boolean closed = false;
  private boolean cancelled = false;
  /**
   * This counts items the subscriber has requested that could not yet be delivered from the queue;
   * offer spends it one item at a time.
   */
  private int demand = 0;

  public LogEntryPublisher(Runnable onDone) {
    this.onDone = onDone;
  }

  public void offer(ProcessLogItem item) {
    if (cancelled) {
      return;
    }

    if (demand > 0) {
      subscriber.handleNext(item);
      demand--;
    } else {
      items.offer(item);
    }
  }

  public void close() {
    closed = true;
    if (items.isEmpty()) {
      complete();
    }
  }

  public void collect(Subscriber<ProcessLogItem> subscriber) {
    this.subscriber = subscriber;
    subscriber.handleSubscribe(this);
  }

  public void request(int amount) {
    for (int i = 0; i < amount; i++) {
      if (!items.isEmpty()) {
        subscriber.handleNext(items.remove());
        if (closed && items.isEmpty()) {
          complete();
          return;
        }
      } else {
        if (closed) {
          complete();
          return;
        } else {
          // Only the unmet part of amount is added. For example, request(5) with two queued items
          // delivers both, then adds 3 to demand.
          demand += amount - i;
          return;
        }
      }
    }
  }

  public void cancel() {
    cancelled = true;
    items.clear();
    onDone.run();
  }

  private void complete() {
    subscriber.complete();
    onDone.run();
  }
}
