package com.landevik.video.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import h.h0;
import h.j0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.f_2;

/**
 * Uses one Gson for both request and response bodies.
 */
public class GsonConverterFactory extends f_2.a {

    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public f_2<j0, ?> a(Type type, Annotation[] annotations, k.s retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public f_2<?, h0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, k.s retrofit) {
        // The adapter is looked up once per parameter type when Retrofit builds the method, not
        // per request.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
