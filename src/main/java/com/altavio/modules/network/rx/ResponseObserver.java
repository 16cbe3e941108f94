/*
 * Base RxJava observer for requests: onNext hands each item to success, and onError turns any
 * failure into a message string before calling the two-argument onError that subclasses implement.
 * Subscription and completion do nothing, so the Disposable is not kept.
 */
package com.altavio.modules.network.rx;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.network.HttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ResponseObserver<T> implements Observer<T> {

    /**
     * 如果网络或其他原因导致请求失败，这里会自动接收，需要自己实现，避免重复逻辑
     * 例如服务器无法连接，我们会将所有失败都转换为友好的提示信息
     *
     * @param message 错误信息
     * @param e       错误对象
     */
    public abstract void onError(String message, Throwable e);

    /**
     * 如果请求成功且无异常（非空指针等异常），将会回调用这个方法，泛型为实际数据
     * 如果需要状态码，需要使用 {@link retrofit2.Response}
     */
    public abstract void success(T data);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T entity) {
        success(entity);
    }

    @Override
    public void onError(Throwable e) {

        // HttpException is tested first, so it keeps its own message and throwable even if it is
        // also a RuntimeException.
        if (e instanceof HttpException) {

            onError(e.getMessage(), e);
        } else if (e instanceof RuntimeException) {

            // Other runtime failures get a fixed resource message and a null throwable.
            onError(MainApplication.getInstance().getString(R.string.http_error_message_runtime), null);
        } else {

            onError(MainApplication.getInstance().getString(R.string.http_error_message), null);
        }

    }

    @Override
    public void onComplete() {

    }
}
