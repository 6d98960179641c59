/*
 * Wraps a network fetch in a LiveData of Resource that starts in the loading state and later moves
 * to success or error. Subclasses implement fetchFromNetwork, which getResult triggers before
 * handing back the LiveData. load builds such a subclass: it resolves a service through ApiClient,
 * runs the mapper's observable off the main thread and publishes the outcome on the main thread.
 */
package com.landevik.video.network;

import androidx.lifecycle.MutableLiveData;

import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.utils.function.ResponseMapper;
import com.landevik.video.utils.function.ValuePredicate;

/**
 * ResultType: Type for the Resource data
 * RequestType: Type for the API response
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private MutableLiveData<Resource<ResultType>> result = new MutableLiveData<>();

    public NetworkBoundResource() {

        // postValue, unlike setValue, may be called from any thread, so a resource can be built
        // off the main thread.
        result.postValue(Resource.loading(null));
    }

    public MutableLiveData<Resource<ResultType>> getResult() {
        // Each call starts another fetch into the same LiveData.
        fetchFromNetwork(result);
        return result;
    }

    protected abstract void fetchFromNetwork(final MutableLiveData<Resource<ResultType>> result);

    public static <T, ResultType> MutableLiveData<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResponseMapper<T, ResultType> mapper) {
        return load(serviceClass, mapper, null);
    }

    public static <T, ResultType> MutableLiveData<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResponseMapper<T, ResultType> mapper, final ValuePredicate<GenericResponse> predicate) {
        return new NetworkBoundResource<ResultType, Void>() {

            @Override
            protected void fetchFromNetwork(final MutableLiveData<Resource<ResultType>> liveData) {
                T service = ApiClient.createService(serviceClass);

                // Subscribing on the io scheduler keeps the request off the main thread, and
                // observing on the main thread is what lets onNext and onError use setValue.
                mapper.apply(service).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<GenericResponse<ResultType>>() {

                    @Override
                    public void onNext(GenericResponse<ResultType> response) {
                        // with a predicate, a true result marks the response as failed
                        if ((predicate != null && predicate.test(response))
                                || ((predicate == null) && (response == null || !response.isSuccess() || response.result == null))) {
                            // Calls this observer's own onError directly, so a rejected response
                            // ends as Resource.error(null, ...) just like a transport failure,
                            // such as the IOException ApiClient raises for a non-2xx status.
                            onError(new Throwable("response is no success \uff01"));
                            return;
                        }
                        liveData.setValue(Resource.success(response.result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        liveData.setValue(Resource.error(null, e.getMessage()));
                    }
                });
            }
        }.getResult();
    }
}
