/*
 * Runs a cloned Call synchronously on the subscribing thread and delivers its Response as one
 * onNext followed by onComplete, or an onError if execute() or the observer throws. The observer
 * receives a CallDisposable first, so disposing cancels the clone, and each delivery step rechecks
 * isCanceled() so nothing further is emitted after cancellation.
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Everything, including the call's execute(), runs on the subscribing thread inside subscribeActual.
 */
final class CallExecuteObservable<T> extends Observable<Response<T>> {
  private final Call<T> call;

  CallExecuteObservable(Call<T> call) {
    this.call = call;
  }

  @Override
  protected void subscribeActual(Observer<? super Response<T>> observer) {
    // Use a separate call for each new observer.
    Call<T> call = this.call.clone();
    observer.onSubscribe(new CallDisposable(call));

    // Marks that onComplete has been attempted; an exception after that point goes to
    // RxJavaPlugins, since the observer is already terminated.
    boolean terminated = false;
    try {
      Response<T> response = call.execute();
      if (!call.isCanceled()) {
        observer.onNext(response);
      }

      if (!call.isCanceled()) {
        terminated = true;
        observer.onComplete();
      }
    } catch (Throwable t) {
      // Fatal errors are rethrown before any reporting.
      Exceptions.throwIfFatal(t);
      if (terminated) {
        RxJavaPlugins.onError(t);
      } else if (!call.isCanceled()) {
        try {
          observer.onError(t);
        } catch (Throwable inner) {
          Exceptions.throwIfFatal(inner);
          RxJavaPlugins.onError(new CompositeException(t, inner));
        }
      }
    }
  }

  private static final class CallDisposable implements Disposable {
    private final Call<?> call;

    CallDisposable(Call<?> call) {
      this.call = call;
    }

    @Override
    public void dispose() {
      call.cancel();
    }

    @Override
    public boolean isDisposed() {
      return call.isCanceled();
    }
  }
}
