/*
 * Fragment base with a Retrofit helper that unwraps a GenericResponse into a SimpleCallback in the
 * same way as BaseActivity.enqueue, and two lifetime checks. enqueueRequest and request forward to
 * enqueue unchanged. isUnavailable and isViewDestroyed tell a caller whether the host activity or
 * the view is already gone.
 */
package com.landevik.video.ui;

import androidx.fragment.app.Fragment;

import com.landevik.video.network.ApiException;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.response.GenericResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseFragment extends Fragment {
    /**
     * Callbacks are not tied to the fragment's lifecycle, so they may run after the fragment is
     * detached or its view destroyed.
     */
    public <T> void enqueue(Call<GenericResponse<T>> call, SimpleCallback<T> callback){
        call.enqueue(new Callback<GenericResponse<T>>() {
            @Override
            public void onResponse(Call<GenericResponse<T>> call,
                                   Response<GenericResponse<T>> response) {
                if (callback == null) return;
                // A non-2xx status becomes an IOException, while a 2xx body with isSuccess false
                // becomes an ApiException carrying the server code and message.
                if (!response.isSuccessful()) {
                    callback.onError(new IOException("response is not successful"));
                    return;
                }
                GenericResponse<T> resp = response.body();
                if (resp != null) {
                    if (resp.isSuccess()) {
                        callback.onSuccess(resp.result);
                    } else {
                        callback.onError(new ApiException(resp.getErrorCode(), resp.getErrorMessage()));
                    }
                } else {
                    callback.onError(new IOException("response body is null"));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<T>> call, Throwable t) {
                if (callback != null) callback.onError(t);
            }
        });
    }

    public boolean isUnavailable(){
        // getActivity is null-checked first so isFinishing is never called on a missing host;
        // isRemoving covers the span where removal is under way but the fragment is still added.
        return getActivity() == null || getActivity().isFinishing() || !isAdded() || isRemoving();
    }

    /** enqueue under the names Kotlin callers use. */
    public <T> void enqueueRequest(Call<GenericResponse<T>> call, SimpleCallback<T> callback) {
        enqueue(call, callback);
    }

    public <T> void request(Call<GenericResponse<T>> call, SimpleCallback<T> callback) {
        enqueue(call, callback);
    }

    /** True while the fragment has no view: before onCreateView or after onDestroyView. */
    public boolean isViewDestroyed() {
        return getView() == null;
    }
}
