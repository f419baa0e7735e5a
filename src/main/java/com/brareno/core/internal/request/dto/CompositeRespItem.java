package com.brareno.core.internal.request.dto;

/**
 * One answer of a composite request: its value and whether that part succeeded.
 */
public class CompositeRespItem<T> {
    private final T value;
    private final boolean success;

    public CompositeRespItem(T value, boolean success) {
        this.value = value;
        this.success = success;
    }

    public static <T> CompositeRespItem<T> create(JsonResult<T> result, boolean success) {
        return new CompositeRespItem<T>(result == null ? null : result.getValue(), success);
    }
}
