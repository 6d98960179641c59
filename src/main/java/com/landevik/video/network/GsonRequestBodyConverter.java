package com.landevik.video.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import h.b0;
import h.h0;

import i.c_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.f_2;

/**
 * Writes the value as UTF-8 JSON. The media type's charset matches the writer's encoding.
 */
final class GsonRequestBodyConverter<T> implements f_2<T, h0> {
    private static final b0 JSON_MEDIA_TYPE = b0.b("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public h0 convert(T value) throws IOException {
        c_2 buffer = new c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.j(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter into the buffer. Characters still held by the
        // writer would be missing if the buffer were read first.
        jsonWriter.close();
        return h0.a(JSON_MEDIA_TYPE, buffer.q());
    }
}
