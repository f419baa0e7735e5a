package com.brareno.core;

public final class R {

    private R() {
    }

}
