package com.sq.ireport;

public final class R {

    private R() {

    }

}
