package com.zennelio;

public final class R {
    private R() {}
}
