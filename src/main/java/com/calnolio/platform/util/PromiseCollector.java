/*
 * Stream collector that gathers Promise<Void> values into a list builder and finishes by passing
 * the built list to Promise.of, then dropping its value with asVoid.
 */
package com.calnolio.platform.util;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

@EnhancedBySuperJava
public final class PromiseCollector implements Collector<Promise<Void>, IListBuilder<Promise<Void>>, Promise<Void>> {
  @Override
  public Supplier<IListBuilder<Promise<Void>>> supplier() {
    return IListBuilder::of;
  }

  @Override
  public BiConsumer<IListBuilder<Promise<Void>>, Promise<Void>> accumulator() {
    return (list, promise) -> list.inject(promise);
  }

  @Override
  public BinaryOperator<IListBuilder<Promise<Void>>> combiner() {
    return (left, right) -> left.injectAll(right);
  }

  @Override
  public Function<IListBuilder<Promise<Void>>, Promise<Void>> finisher() {
    // Runs once, after all elements have been accumulated or combined.
    return acc -> Promise.of(acc.build()).asVoid();
  }

  @Override
  public Set<Characteristics> characteristics() {
    // An empty set means the stream framework treats the collector as ordered and non-concurrent
    // and always calls the finisher. A parallel stream merges its partial builders through the
    // combiner.
    return Set.<Characteristics>of();
  }
}
