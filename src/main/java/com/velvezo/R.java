package com.velvezo;

public final class R {
    private R() {}
}
