package com.williammora.snackbar;

public final class R {
    public static final class anim {
        public static final int snackbar_in=0x7f040008;
        public static final int snackbar_out=0x7f040009;
    }
    public static final class color {
        public static final int snackbar_background=0x7f0900a0;
    }
    public static final class dimen {
        public static final int snackbar_background_corner_radius=0x7f0a0077;
    }
    public static final class drawable {
        public static final int snackbar_background=0x7f02012d;
    }
    public static final class id {
        public static final int snackbar_action=0x7f0b0164;
        public static final int snackbar_text=0x7f0b0163;
    }
    public static final class layout {
        public static final int snackbar=0x7f030080;
    }
    public static final class style {
        public static final int SnackbarText=0x7f0f00af;
        public static final int SnackbarText_Action=0x7f0f00b0;
    }
}
