package io.univercity.api;

public final class R {
    public static final class integer{
        public static final int release_timestamp = 0x7f0c0006;
    }
}
