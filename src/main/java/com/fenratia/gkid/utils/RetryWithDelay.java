/*
 * Serves as a retryWhen handler for an RxJava stream: each upstream error either schedules a
 * resubscription after a fixed delay or, once the retry budget is spent, passes the error
 * downstream.
 */
package com.fenratia.gkid.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

  private static final String TAG = "RetryWithDelay";
  private final int maxRetries;
  private final int retryDelayMillis;
  /**
   * The count covers every error this instance sees and is never reset, so one instance reused
   * across several streams gives them a single shared budget.
   */
  private int retryCount;

  public RetryWithDelay(int maxRetries, int retryDelayMillis) {
    this.maxRetries = maxRetries;
    this.retryDelayMillis = retryDelayMillis;
  }

  @Override
  public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
    return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(Throwable throwable) throws Exception {
        // Because of the pre-increment, with maxRetries 3 the first three errors each get a timer
        // and the fourth error is passed on.
        if (++retryCount <= maxRetries) {
          // When this Observable calls onNext, the original
          // Observable will be retried (i.e. re-subscribed).
          LogUtil.d(TAG, "get error, it will try after " +
              retryDelayMillis + " millisecond, retry count " + retryCount);
          return Observable.timer(retryDelayMillis,
              TimeUnit.MILLISECONDS);
        }

        // Max retries hit. Just pass the error along.
        return Observable.error(throwable);
      }
    });
  }
}
