/*
 * Holds fixed integer resource ids grouped into nested classes by kind, so other code refers to
 * resources through these constants. Every value is a literal, and each nested class is only a
 * namespace whose private constructor blocks instantiation. LinearLayoutAnim and ViewAnim pass the
 * AnimRes ids to AnimationUtils.loadAnimation, which is where a wrong value would surface.
 */
package com.velvitia.base.util;

/**
 * Container that wraps the classes used for manually retrieving element Ids.
 */
public final class ResourceIds {
    private ResourceIds() {
        // do nothing, so this class cannot be instantiated manually
    }

    /**
     * Each literal must equal the id the app's resources receive when they are built, since
     * Android assigns resource ids at build time. A value that no longer matches resolves to
     * another resource or to none, and loading it then throws Resources.NotFoundException.
     */
    public static final class MiscRes {
        private MiscRes() {
            // do nothing, so this class cannot be instantiated manually
        }

        public static final int MISC_ID_1 = 2131755058;
        public static final int MISC_ID_2 = 2131755064;
        public static final int MISC_ID_3 = 2131755065;
        public static final int MISC_ID_4 = 2131755092;
        public static final int MISC_ID_5 = 2131755093;
        public static final int MISC_ID_6 = 2131755101;
        public static final int MISC_ID_7 = 2131755107;
        public static final int MISC_ID_8 = 2131755108;
        public static final int MISC_ID_9 = 2131755109;
        public static final int MISC_ID_10 = 2131755110;
        public static final int MISC_ID_11 = 2131755111;
        public static final int MISC_ID_12 = 2131755112;
        public static final int MISC_ID_13 = 2131755113;
        public static final int MISC_ID_14 = 2131755116;
        public static final int MISC_ID_15 = 2131755117;
        public static final int MISC_ID_16 = 2131755132;
        public static final int MISC_ID_17 = 2131755144;
        public static final int MISC_ID_18 = 2131755159;
        public static final int MISC_ID_19 = 2131755161;
        public static final int MISC_ID_20 = 2131755167;
        public static final int MISC_ID_21 = 2131755176;
        public static final int MISC_ID_22 = 2131755180;
        public static final int MISC_ID_23 = 2131755183;
        public static final int MISC_ID_24 = 2131755193;
    }

    /**
     * The numbered names skip 8, 9 and 35. In the value order, MOREAPP_ICON_BG, MOREAPP_BANNER_BG
     * and MOREAPP_LOADING fill those positions.
     */
    public static final class DrawableRes {
        private DrawableRes() {
            // do nothing, so this class cannot be instantiated manually
        }

        public static final int DRAWABLE_ID_1 = 2131230827;
        public static final int DRAWABLE_ID_2 = 2131230832;
        public static final int DRAWABLE_ID_3 = 2131230833;
        public static final int DRAWABLE_ID_4 = 2131230838;
        public static final int DRAWABLE_ID_5 = 2131230839;
        public static final int DRAWABLE_ID_6 = 2131230861;
        public static final int DRAWABLE_ID_7 = 2131230862;
        public static final int MOREAPP_ICON_BG = 2131230863;
        public static final int MOREAPP_BANNER_BG = 2131230864;
        public static final int DRAWABLE_ID_10 = 2131230865;
        public static final int DRAWABLE_ID_11 = 2131230868;
        public static final int DRAWABLE_ID_12 = 2131230869;
        public static final int DRAWABLE_ID_13 = 2131230873;
        public static final int DRAWABLE_ID_14 = 2131230878;
        public static final int DRAWABLE_ID_15 = 2131230903;
        public static final int DRAWABLE_ID_16 = 2131230904;
        public static final int DRAWABLE_ID_17 = 2131230905;
        public static final int DRAWABLE_ID_18 = 2131230906;
        public static final int DRAWABLE_ID_19 = 2131230907;
        public static final int DRAWABLE_ID_20 = 2131230908;
        public static final int DRAWABLE_ID_21 = 2131230909;
        public static final int DRAWABLE_ID_22 = 2131230913;
        public static final int DRAWABLE_ID_23 = 2131230916;
        public static final int DRAWABLE_ID_24 = 2131230919;
        public static final int DRAWABLE_ID_25 = 2131230920;
        public static final int DRAWABLE_ID_26 = 2131230921;
        public static final int DRAWABLE_ID_27 = 2131230923;
        public static final int DRAWABLE_ID_28 = 2131230924;
        public static final int DRAWABLE_ID_29 = 2131230938;
        public static final int DRAWABLE_ID_30 = 2131230939;
        public static final int DRAWABLE_ID_31 = 2131230940;
        public static final int DRAWABLE_ID_32 = 2131230941;
        public static final int DRAWABLE_ID_33 = 2131230942;
        public static final int DRAWABLE_ID_34 = 2131230944;
        public static final int MOREAPP_LOADING = 2131230945;
        public static final int DRAWABLE_ID_36 = 2131230947;
        public static final int DRAWABLE_ID_37 = 2131230960;
        public static final int DRAWABLE_ID_38 = 2131230961;
        public static final int DRAWABLE_ID_39 = 2131230962;
    }

    /**
     * Eight layout ids: seven numbered ones and POPUP_BANNER_VIEW, which has the largest value.
     */
    public static final class LayoutRes {
        private LayoutRes() {
            // do nothing, so this class cannot be instantiated manually
        }

        public static final int LAYOUT_ID_1 = 2131492892;
        public static final int LAYOUT_ID_2 = 2131492894;
        public static final int LAYOUT_ID_3 = 2131492912;
        public static final int LAYOUT_ID_4 = 2131492914;
        public static final int LAYOUT_ID_5 = 2131492915;
        public static final int LAYOUT_ID_6 = 2131492920;
        public static final int LAYOUT_ID_7 = 2131492921;
        public static final int POPUP_BANNER_VIEW = 2131492937;
    }

    /**
     * Fifteen numbered view ids plus POPUPBANNER_IV and POPUPBANNER_TV, which have adjacent
     * values.
     */
    public static final class IdRes {
        private IdRes() {
            // do nothing, so this class cannot be instantiated manually
        }

        public static final int VIEW_ID_1 = 2131296329;
        public static final int VIEW_ID_2 = 2131296330;
        public static final int VIEW_ID_3 = 2131296331;
        public static final int VIEW_ID_4 = 2131296357;
        public static final int VIEW_ID_5 = 2131296364;
        public static final int VIEW_ID_6 = 2131296366;
        public static final int VIEW_ID_7 = 2131296367;
        public static final int VIEW_ID_8 = 2131296368;
        public static final int VIEW_ID_9 = 2131296369;
        public static final int VIEW_ID_10 = 2131296370;
        public static final int VIEW_ID_11 = 2131296371;
        public static final int VIEW_ID_12 = 2131296372;
        public static final int VIEW_ID_13 = 2131296373;
        public static final int VIEW_ID_14 = 2131296399;
        public static final int VIEW_ID_15 = 2131296400;
        public static final int POPUPBANNER_IV = 2131296474;
        public static final int POPUPBANNER_TV = 2131296475;
    }

    public static final class AnimRes {
        private AnimRes() {
            // do nothing
        }

        /**
         * Named after their anim files. An in anim is not always used with its own out anim:
         * the TopInRightOut helpers show with SLIDE_IN_TOP and hide with ANIM_RIGHT_OUT, and the
         * LeftInTopOut helpers show with ANIM_LEFT_IN and hide with SLIDE_OUT_TOP.
         */
        public static final int SLIDE_IN_BOTTOM = 2130771983;
        public static final int SLIDE_OUT_BOTTOM = 2130771984;
        /**
         * LEFT_IN and LEFT_OUT are a separate pair from ANIM_LEFT_IN. The SlideLeft toggles use
         * LEFT_IN and LEFT_OUT, while the LeftInTopOut toggles use ANIM_LEFT_IN.
         */
        public static final int LEFT_IN = 2130771985;
        public static final int LEFT_OUT = 2130771986;
        public static final int ANIM_LEFT_IN = 2130771987;
        public static final int ANIM_RIGHT_OUT = 2130771988;
        /**
         * playViewSetAnimation and playLayoutSetAnimation play ZOOM_IN and leave visibility as it
         * is.
         */
        public static final int ZOOM_IN = 2130771989;
        public static final int SLIDE_IN_TOP = 2130771990;
        public static final int SLIDE_OUT_TOP = 2130771991;
        /**
         * ViewAnim.playViewFadeOut plays FADE_AWAY without changing visibility. toggleViewFade and
         * toggleLayoutFade use FADE_IN and FADE_OUT, which do change it, so the two kinds of fade
         * load different resources.
         */
        public static final int FADE_AWAY = 2130771992;
        public static final int FADE_IN = 2130771993;
        public static final int FADE_OUT = 2130771994;
        public static final int EXTRA_ANIM_1 = 2130771995;
        public static final int EXTRA_ANIM_2 = 2130771996;
    }

    public static final class StringRes {
        private StringRes() {
            // do nothing, so this class cannot be instantiated manually
        }

        /**
         * A single string id, which fits the int title and message parameters of DialogUtil like
         * any string resource id.
         */
        public static final int STRING_ID_1 = 2131689481;
    }

    /**
     * The int values here are ids, not measurements; a size is read with Resources.getDimension or
     * getDimensionPixelSize.
     */
    public static final class DimenRes {
        private DimenRes() {
            // do nothing, so this class cannot be instantiated manually
        }

        public static final int DIMEN_ID_1 = 2131820550;
        public static final int DIMEN_ID_2 = 2131820552;
        public static final int DIMEN_ID_3 = 2131820945;
        public static final int DIMEN_ID_4 = 2131820946;
        public static final int DIMEN_ID_5 = 2131820947;
        public static final int DIMEN_ID_6 = 2131820948;
        public static final int DIMEN_ID_7 = 2131820949;
        public static final int DIMEN_ID_8 = 2131820950;
        public static final int DIMEN_ID_9 = 2131820953;
        public static final int DIMEN_ID_10 = 2131820954;
        public static final int DIMEN_ID_11 = 2131820955;
        public static final int DIMEN_ID_12 = 2131820956;
    }
}
