package com.allelin.hisiFW;

public final class R {
    private R() {
    }
}
