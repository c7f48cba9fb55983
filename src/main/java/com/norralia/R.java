package com.norralia;

public final class R {
    private R() {}
}
