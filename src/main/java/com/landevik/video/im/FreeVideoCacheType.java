package com.landevik.video.im;

import com.landevik.video.network.response.FreeVideoInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class FreeVideoCacheType extends TypeToken<List<? extends FreeVideoInfo>> {
    FreeVideoCacheType() {
    }
}
