package com.valteria;

public final class R {
    private R() {}

    public static final class xml {
        public static int file_import_share_paths = 2132082690;

        private xml() {}
    }
}
