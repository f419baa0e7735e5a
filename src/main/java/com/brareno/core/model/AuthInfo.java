package com.brareno.core.model;

/**
 * The member's identity verification state (GET_AUTH_INFO answer).
 */
public class AuthInfo {
}
