/*
 * Performs a GET through the config's OkHttpClient and publishes the progress as Resource values
 * on LiveData. Companion.load builds an anonymous subclass whose fetch posts LOADING, parses the
 * URL and passes it to enqueue. asLiveData calls fetch before returning, so each load starts its
 * request at once. Every update goes through postValue because the OkHttp callbacks run on
 * background threads. Without a responseCheck the body text goes to parser; with one, only the
 * check's verdict counts and success carries null data.
 */
package com.landevik.video.module.sayhi.resource;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.landevik.video.module.sayhi.SayHiUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public abstract class NetworkResource<R> {

    public static final Companion Companion = new Companion();

    private final MutableLiveData<Resource<R>> resultLiveData = new MutableLiveData<>();

    /**
     * Parser mode: no responseCheck is passed, so the body is read and parsed.
     */
    public static <R> LiveData<Resource<R>> create(Function0<String> urlProvider,
            Function1<? super String, ? extends R> parser) {
        return Companion.load(urlProvider, parser, null);
    }

    /**
     * Each call starts a new fetch, which posts into the same LiveData.
     */
    public final LiveData<Resource<R>> asLiveData() {
        fetch();
        return resultLiveData;
    }

    public abstract void fetch();

    protected final MutableLiveData<Resource<R>> getMutableResult() {
        return resultLiveData;
    }

    public static final class Companion {

        private Companion() {
        }

        public final <R> LiveData<Resource<R>> load(
                Function0<String> urlProvider,
                Function1<? super String, ? extends R> parser,
                Function1<? super Response, Boolean> responseCheck
        ) {
            return new NetworkResource<R>() {
                @Override
                public void fetch() {
                    getMutableResult().postValue(Resource.Companion.loading());

                    // HttpUrl.parse gives null for a malformed or non-HTTP(S) string, which ends
                    // the load with ERROR and sends no request.
                    HttpUrl url = HttpUrl.parse(urlProvider.invoke());
                    if (url == null) {
                        getMutableResult().postValue(Resource.Companion.error("invalid url"));
                    } else {
                        enqueue(url, this, parser, responseCheck);
                    }
                }
            }.asLiveData();
        }

        private <R> void enqueue(
                HttpUrl url,
                NetworkResource<R> resource,
                Function1<? super String, ? extends R> parser,
                Function1<? super Response, Boolean> responseCheck
        ) {

            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();

            // getHttpClient throws here, on the thread that called fetch, if the config never set
            // a client; LOADING has already been posted by then.
            SayHiUtils.getConfig().getHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A null exception message becomes the text "null" through String.valueOf.
                    resource.getMutableResult().postValue(Resource.Companion.error(String.valueOf(e.getMessage())));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (responseCheck == null) {
                        // A non-2xx response is closed before the error is posted because its body
                        // is never read.
                        if (response == null || !response.isSuccessful()) {
                            if (response != null) {
                                response.close();
                            }
                            resource.getMutableResult().postValue(Resource.Companion.error("Response error"));
                            return;
                        }

                        ResponseBody body = response.body();
                        if (body == null) {
                            resource.getMutableResult().postValue(Resource.Companion.error("no response body"));
                            return;
                        }

                        // string() reads the whole body into memory and closes it.
                        String string = body.string();
                        if (string == null || string.length() == 0) {
                            resource.getMutableResult().postValue(Resource.Companion.error("content is empty"));
                            return;
                        }

                        // A missing parser, or a parser that returns null, ends as "parse fail".
                        if (parser != null) {
                            R result = parser.invoke(string);

                            if (result != null) {
                                resource.getMutableResult().postValue(Resource.Companion.success(result));
                                return;
                            }
                        }

                        resource.getMutableResult().postValue(Resource.Companion.error("parse fail"));
                    } else {
                        // The response is passed to the check unread and is not closed here.
                        if (responseCheck.invoke(response)) {
                            resource.getMutableResult().postValue(Resource.Companion.<R>success(null));
                        } else {
                            resource.getMutableResult().postValue(Resource.Companion.error("failed"));
                        }
                    }
                }
            });
        }
    }
}
