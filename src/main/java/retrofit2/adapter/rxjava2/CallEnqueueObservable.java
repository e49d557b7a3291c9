/*
 * Turns a Call into a one-response Observable that runs the request asynchronously. Each
 * subscription clones the call, hands the observer a CallCallback as its Disposable, and enqueues
 * the clone with that same object as the callback, so cancelling the disposable cancels exactly
 * that request. A response yields onNext with the Response and then onComplete, and a transport
 * failure yields onError.
 */
package retrofit2.adapter.rxjava2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CallEnqueueObservable<T> extends Observable<Response<T>> {
  private final Call<T> call;

  CallEnqueueObservable(Call<T> call) {
    this.call = call;
  }

  @Override 
  protected void subscribeActual(Observer<? super Response<T>> observer) {
    // Use a separate call for each new observer.
    Call<T> call = this.call.clone();
    CallCallback<T> callback = new CallCallback<>(call, observer);
    // The observer gets its disposable before enqueue, so it can cancel and has seen onSubscribe
    // before any callback can arrive from the request's thread.
    observer.onSubscribe(callback);
    call.enqueue(callback);
  }

  private static final class CallCallback<T> implements Disposable, Callback<T> {
    private final Call<?> call;
    private final Observer<? super Response<T>> observer;
    /**
     * Set just before onComplete, so if onComplete itself throws, the catch sends that exception
     * to RxJavaPlugins instead of calling onError after completion.
     */
    boolean terminated = false;

    CallCallback(Call<?> call, Observer<? super Response<T>> observer) {
      this.call = call;
      this.observer = observer;
    }

    @Override public void onResponse(Call<T> call, Response<T> response) {
      // No event reaches the observer when the call's isCanceled() check holds, either before or after
      // onNext.
      if (call.isCanceled()){
        return;
      }
      try {
        observer.onNext(response);

        if (!call.isCanceled()) {
          terminated = true;
          observer.onComplete();
        }
      }  catch (Throwable t) {
        if (terminated) {
          RxJavaPlugins.onError(t);
        }
        else if (!call.isCanceled()) {
          try {
            observer.onError(t);
          } catch (Throwable inner) {
            Exceptions.throwIfFatal(inner);
            RxJavaPlugins.onError(new CompositeException(t, inner));
          }
        }

      }
    }

    /**
     * Same isCanceled() guard as onResponse. A throwing onError is reported together with the original
     * failure.
     */
    @Override public void onFailure(Call<T> call, Throwable t) {
      if (call.isCanceled()) {
        return;
      }

      try {
        observer.onError(t);
      } catch (Throwable inner) {
        Exceptions.throwIfFatal(inner);
        RxJavaPlugins.onError(new CompositeException(t, inner));
      }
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
