/*
 * Status checks on Resource that return false for null, so they are safe on a LiveData value that
 * has not been posted yet.
 */
package com.landevik.video.module.sayhi.resource;

public final class ResourceUtils {

    public static <T> boolean isSuccess(Resource<T> resource) {
        return resource != null && resource.getStatus() == Resource.Status.SUCCESS;
    }

    public static <T> boolean isLoading(Resource<T> resource) {
        return resource != null && resource.getStatus() == Resource.Status.LOADING;
    }

    public static <T> boolean isError(Resource<T> resource) {
        return resource != null && resource.getStatus() == Resource.Status.ERROR;
    }
}
