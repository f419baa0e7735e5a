package com.brareno.core.internal.model;

/**
 * JSON model of the platform's answers; the SDK reads none of its fields.
 */
public class PayLimitResult {
}
