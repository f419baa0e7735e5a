package com.brareno.core.model;

/**
 * The server's maintenance status (CHECK_INSPECTION answer).
 */
public class Inspection {
}
