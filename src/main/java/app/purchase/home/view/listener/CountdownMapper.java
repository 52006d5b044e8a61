package app.purchase.home.view.listener;

import io.reactivex.functions.Function;

/**
 * Maps the interval's tick (0, 1, 2, ...) to the ticks still left of count_down: the last tick of
 * take(count_down) gives 0, which the caller reads as "expired".
 */
public class CountdownMapper implements Function<Long, Long> {

    private final long count_down;

    public CountdownMapper(long count_down) {
        this.count_down = count_down;
    }

    @Override
    public Long apply(Long tick) {
        return count_down - 1 - tick;
    }
}
