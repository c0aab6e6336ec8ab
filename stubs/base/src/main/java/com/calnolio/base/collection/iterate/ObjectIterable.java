// Stand-in: an iterable with eager stream-like operations; each operation returns a new snapshot.
package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface ObjectIterable<T> extends Iterable<T> {

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default ObjectIterable<T> filter(Predicate<? super T> predicate) {
        return stream().filter(predicate).collect(IList.collector());
    }

    default <R> ObjectIterable<R> map(Function<? super T, ? extends R> mapper) {
        return stream().<R>map(mapper).collect(IList.collector());
    }

    default <R> ObjectIterable<R> flatMap(Function<? super T, ? extends Iterable<? extends R>> mapper) {
        final IListBuilder<R> builder = IListBuilder.of();
        for (T item : this) {
            mapper.apply(item).forEach(builder::inject);
        }
        return builder.build();
    }

    default ObjectIterable<T> followedBy(T element) {
        return IListBuilder.<T>of().injectAll(this).inject(element).build();
    }

    default ObjectIterable<T> followedBy(Iterable<? extends T> elements) {
        return IListBuilder.<T>of().injectAll(this).injectAll(elements).build();
    }

    default ObjectIterable<T> sorted(Comparator<? super T> comparator) {
        return stream().sorted(comparator).collect(IList.collector());
    }

    default <R, A> R collect(Collector<? super T, A, R> collector) {
        return stream().collect(collector);
    }

    default Optional<T> firstAsOptional() {
        return stream().findFirst();
    }

    default boolean anyMatch(Predicate<? super T> predicate) {
        return stream().anyMatch(predicate);
    }
}
