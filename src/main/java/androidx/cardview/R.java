package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968676;
        public static final int cardCornerRadius = 2130968677;
        public static final int cardElevation = 2130968678;
        public static final int cardMaxElevation = 2130968679;
        public static final int cardPreventCornerOverlap = 2130968680;
        public static final int cardUseCompatPadding = 2130968681;
        public static final int cardViewStyle = 2130968682;
        public static final int contentPadding = 2130968739;
        public static final int contentPaddingBottom = 2130968740;
        public static final int contentPaddingLeft = 2130968741;
        public static final int contentPaddingRight = 2130968742;
        public static final int contentPaddingTop = 2130968743;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099695;
        public static final int cardview_light_background = 2131099696;
        public static final int cardview_shadow_end_color = 2131099697;
        public static final int cardview_shadow_start_color = 2131099698;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165266;
        public static final int cardview_default_elevation = 2131165267;
        public static final int cardview_default_radius = 2131165268;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131820567;
        public static final int CardView = 2131820750;
        public static final int CardView_Dark = 2131820751;
        public static final int CardView_Light = 2131820752;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }

        static {
            int[] iArr = new int[13];
            iArr[0] = 16843071;
            iArr[1] = 16843072;
            iArr[2] = 2130968676;
            iArr[3] = 2130968677;
            iArr[4] = 2130968678;
            iArr[5] = 2130968679;
            iArr[6] = 2130968680;
            iArr[7] = 2130968681;
            iArr[8] = 2130968739;
            iArr[9] = 2130968740;
            iArr[10] = 2130968741;
            iArr[11] = 2130968742;
            iArr[12] = 2130968743;
            CardView = iArr;
        }
    }
}
