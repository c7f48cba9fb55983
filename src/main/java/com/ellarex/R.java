package com.ellarex;

public final class R {
    private R() {}
}
