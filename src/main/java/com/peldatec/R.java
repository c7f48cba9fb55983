package com.peldatec;

public final class R {
    private R() {}
}
