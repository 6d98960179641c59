package com.landevik.video.network;

import androidx.lifecycle.w;

import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.utils.function.ResponseMapper;
import com.landevik.video.utils.function.ValuePredicate;

/**
 * ResultType: Type for the Resource data
 * RequestType: Type for the API response
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private w<Resource<ResultType>> result = new w<>();

    /**
     * The result holds LOADING with null data before any fetch starts.
     */
    public NetworkBoundResource() {

        result.a(Resource.loading(null));
    }

    /**
     * Starts a new fetch on every call; calling it twice sends two requests into the same
     * LiveData.
     */
    public w<Resource<ResultType>> getResult() {
        fetchFromNetwork(result);
        return result;
    }

    protected abstract void fetchFromNetwork(final w<Resource<ResultType>> result);

    /**
     * Without a predicate, a null response, a non-success response or a null result is reported as
     * an error.
     */
    public static <T, ResultType> w<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResponseMapper<T, ResultType> mapper) {
        return load(serviceClass, mapper, null);
    }

    public static <T, ResultType> w<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResponseMapper<T, ResultType> mapper, final ValuePredicate<GenericResponse> predicate) {
        return new NetworkBoundResource<ResultType, Void>() {

            @Override
            protected void fetchFromNetwork(final w<Resource<ResultType>> liveData) {
                T service = ApiClient.createService(serviceClass);

                mapper.apply(service).b(f.a.p.a.b()).a(f.a.j.b.a.a()).a(new SimpleObserver<GenericResponse<ResultType>>() {

                    @Override
                    public void b(GenericResponse<ResultType> response) {
                        // with a predicate, a true result marks the response as failed
                        if ((predicate != null && predicate.test(response))
                                || ((predicate == null) && (response == null || !response.isSuccess() || response.result == null))) {
                            // Goes through the same error callback, so observers get ERROR with
                            // this message.
                            a(new Throwable("response is no success \uff01"));
                            return;
                        }
                        liveData.b(Resource.success(response.result));
                    }

                    @Override
                    public void a(Throwable e) {
                        // Error carries null data, replacing whatever data the LiveData held
                        // before.
                        liveData.b(Resource.error(null, e.getMessage()));
                    }
                });
            }
        }.getResult();
    }
}
