package com.solmevo.jianyan.resources;

public final class R {

    private R() {}

}
