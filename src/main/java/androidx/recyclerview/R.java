package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        public static int fastScrollEnabled = 2130969020;
        public static int fastScrollHorizontalThumbDrawable = 2130969021;
        public static int fastScrollHorizontalTrackDrawable = 2130969022;
        public static int fastScrollVerticalThumbDrawable = 2130969023;
        public static int fastScrollVerticalTrackDrawable = 2130969024;
        public static int layoutManager = 2130969163;
        public static int recyclerViewStyle = 2130969436;
        public static int reverseLayout = 2130969445;
        public static int spanCount = 2130969520;
        public static int stackFromEnd = 2130969527;

        private attr() {}
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165368;
        public static int fastscroll_margin = 2131165369;
        public static int fastscroll_minimum_range = 2131165370;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165378;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165379;
        public static int item_touch_helper_swipe_escape_velocity = 2131165380;

        private dimen() {}
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131362136;

        private id() {}
    }

    public static final class styleable {
        public static int[] RecyclerView = {android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
        public static int RecyclerView_android_clipToPadding = 0x01;
        public static int RecyclerView_android_descendantFocusability = 0x02;
        public static int RecyclerView_android_orientation = 0x00;
        public static int RecyclerView_fastScrollEnabled = 0x03;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x04;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x05;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x06;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x07;
        public static int RecyclerView_layoutManager = 0x08;
        public static int RecyclerView_reverseLayout = 0x09;
        public static int RecyclerView_spanCount = 0x0a;
        public static int RecyclerView_stackFromEnd = 0x0b;

        private styleable() {}
    }
}
