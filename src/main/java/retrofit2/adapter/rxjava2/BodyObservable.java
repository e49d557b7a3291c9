/*
 * Adapts an upstream stream of Response objects into a stream of their bodies. subscribeActual
 * wraps each subscriber in a BodyObserver, which passes the upstream disposable straight through,
 * forwards the body of each successful response, and turns an unsuccessful one into an
 * HttpException error. Once that error is sent, a terminated flag makes the observer drop a later
 * upstream completion and route a later upstream error to the global RxJavaPlugins handler, so the
 * subscriber never receives a second terminal event.
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import retrofit2.Response;

/**
 * Emits only response bodies. A response failing the isSuccessful() check is turned into an HttpException
 * error instead of an item.
 */
final class BodyObservable<T> extends Observable<T> {
  private final Observable<Response<T>> upstream;

  BodyObservable(Observable<Response<T>> upstream) {
    this.upstream = upstream;
  }

  @Override
  protected void subscribeActual(Observer<? super T> observer) {
    upstream.subscribe(new BodyObserver<T>(observer));
  }

  private static class BodyObserver<R> implements Observer<Response<R>> {
    private final Observer<? super R> downstream;
    /**
     * Set before the HttpException is delivered, and read by onComplete and onError to suppress
     * the upstream's own terminal event afterwards.
     */
    private boolean terminated;

    BodyObserver(Observer<? super R> downstream) {
      this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
      downstream.onSubscribe(disposable);
    }

    @Override
    public void onNext(Response<R> response) {
      onResponse(response);
    }

    public void onResponse(Response<R> response) {
      if (response.isSuccessful()) {
        downstream.onNext(response.body());
      } else {
        terminated = true;
        HttpException e = new HttpException(response);
        try {
          downstream.onError(e);
        } catch (Throwable inner) {
          // Fatal errors are rethrown first; otherwise both the HttpException and the subscriber's
          // own failure go to the global handler, because the subscriber has already been sent its
          // terminal event.
          Exceptions.throwIfFatal(inner);
          RxJavaPlugins.onError(new CompositeException(e, inner));
        }
      }
    }

    @Override
    public void onComplete() {
      if (!terminated) {
        downstream.onComplete();
      }
    }

    @Override
    public void onError(Throwable throwable) {
      if (!terminated) {
        downstream.onError(throwable);
      } else {
        // This should never happen! onNext handles and forwards errors automatically.
        Throwable broken = new AssertionError("This should never happen! Report as a bug with the full stacktrace.");
        broken.initCause(throwable);
        RxJavaPlugins.onError(broken);
      }
    }
  }
}
