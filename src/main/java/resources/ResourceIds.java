/*
 * Holds integer resource IDs grouped by kind into nested final classes, plus styleable arrays and
 * the index constants that point into them. The fields are static and read directly. The int
 * fields are compile-time constants, so already-built callers keep the numbers copied in when they
 * were compiled, and changing a value here does not reach them until they are rebuilt. Each
 * styleable array has a run of STYLEABLE_n_k constants, where k counts from zero up to the array
 * length minus one.
 */
package resources;

/**
 * Generated resource IDs.
 */
public final class ResourceIds {

    /**
     * Private, so the holder cannot be instantiated; every nested class below uses the same
     * pattern.
     */
    private ResourceIds() {
    }

    /**
     * Attribute IDs; ATTR_1 to ATTR_12 rise in value with their number, and each one reappears in
     * a Styleable array, for example ATTR_3 to ATTR_8 fill the first six slots of STYLEABLE_2.
     */
    public static final class Attr {
        public static final int ATTR_1 = 2130968628;
        public static final int ATTR_2 = 2130968746;
        public static final int ATTR_3 = 2130968748;
        public static final int ATTR_4 = 2130968749;
        public static final int ATTR_5 = 2130968750;
        public static final int ATTR_6 = 2130968751;
        public static final int ATTR_7 = 2130968752;
        public static final int ATTR_8 = 2130968753;
        public static final int ATTR_9 = 2130968755;
        public static final int ATTR_10 = 2130968756;
        public static final int ATTR_11 = 2130968757;
        public static final int ATTR_12 = 2130968955;

        private Attr() {
        }
    }

    /**
     * Color IDs; COLOR_2 is COLOR_1 plus one, but COLOR_3 and COLOR_4 sit further up, so the
     * numbering has gaps.
     */
    public static final class Color {
        public static final int COLOR_1 = 2131099732;
        public static final int COLOR_2 = 2131099733;
        public static final int COLOR_3 = 2131099747;
        public static final int COLOR_4 = 2131099749;

        private Color() {
        }
    }

    /**
     * Dimension IDs in two contiguous runs: DIMEN_1 to DIMEN_7 step by one, then DIMEN_8 jumps 16
     * past DIMEN_7 and DIMEN_8 to DIMEN_22 step by one again.
     */
    public static final class Dimen {
        public static final int DIMEN_1 = 2131165280;
        public static final int DIMEN_2 = 2131165281;
        public static final int DIMEN_3 = 2131165282;
        public static final int DIMEN_4 = 2131165283;
        public static final int DIMEN_5 = 2131165284;
        public static final int DIMEN_6 = 2131165285;
        public static final int DIMEN_7 = 2131165286;
        public static final int DIMEN_8 = 2131165302;
        public static final int DIMEN_9 = 2131165303;
        public static final int DIMEN_10 = 2131165304;
        public static final int DIMEN_11 = 2131165305;
        public static final int DIMEN_12 = 2131165306;
        public static final int DIMEN_13 = 2131165307;
        public static final int DIMEN_14 = 2131165308;
        public static final int DIMEN_15 = 2131165309;
        public static final int DIMEN_16 = 2131165310;
        public static final int DIMEN_17 = 2131165311;
        public static final int DIMEN_18 = 2131165312;
        public static final int DIMEN_19 = 2131165313;
        public static final int DIMEN_20 = 2131165314;
        public static final int DIMEN_21 = 2131165315;
        public static final int DIMEN_22 = 2131165316;

        private Dimen() {
        }
    }

    /**
     * Drawable IDs in one contiguous run, so DRAWABLE_n is DRAWABLE_1 plus n minus one; for
     * example, DRAWABLE_12 is DRAWABLE_1 plus 11.
     */
    public static final class Drawable {
        public static final int DRAWABLE_1 = 2131230925;
        public static final int DRAWABLE_2 = 2131230926;
        public static final int DRAWABLE_3 = 2131230927;
        public static final int DRAWABLE_4 = 2131230928;
        public static final int DRAWABLE_5 = 2131230929;
        public static final int DRAWABLE_6 = 2131230930;
        public static final int DRAWABLE_7 = 2131230931;
        public static final int DRAWABLE_8 = 2131230932;
        public static final int DRAWABLE_9 = 2131230933;
        public static final int DRAWABLE_10 = 2131230934;
        public static final int DRAWABLE_11 = 2131230935;
        public static final int DRAWABLE_12 = 2131230936;

        private Drawable() {
        }
    }

    /**
     * View IDs; ID_1 to ID_26 rise with their number, and ID_27 and ID_28 hold the two largest
     * values even though they are declared first, because field order does not affect the values.
     */
    public static final class Id {
        public static final int ID_27 = 2131296567;
        public static final int ID_28 = 2131296568;
        public static final int ID_1 = 2131296303;
        public static final int ID_2 = 2131296305;
        public static final int ID_3 = 2131296306;
        public static final int ID_4 = 2131296313;
        public static final int ID_5 = 2131296314;
        public static final int ID_6 = 2131296327;
        public static final int ID_7 = 2131296333;
        public static final int ID_8 = 2131296347;
        public static final int ID_9 = 2131296401;
        public static final int ID_10 = 2131296422;
        public static final int ID_11 = 2131296424;
        public static final int ID_12 = 2131296428;
        public static final int ID_13 = 2131296434;
        public static final int ID_14 = 2131296442;
        public static final int ID_15 = 2131296443;
        public static final int ID_16 = 2131296464;
        public static final int ID_17 = 2131296465;
        public static final int ID_18 = 2131296466;
        public static final int ID_19 = 2131296467;
        public static final int ID_20 = 2131296503;
        public static final int ID_21 = 2131296504;
        public static final int ID_22 = 2131296559;
        public static final int ID_23 = 2131296560;
        public static final int ID_24 = 2131296561;
        public static final int ID_25 = 2131296563;
        public static final int ID_26 = 2131296564;

        private Id() {
        }
    }

    /**
     * Inside ResourceIds the simple name Integer means this class, not java.lang.Integer, so code
     * added here that needs the boxed type must write java.lang.Integer.
     */
    public static final class Integer {
        public static final int INTEGER_1 = 2131361799;

        private Integer() {
        }
    }

    /**
     * Layout IDs; most come in adjacent pairs whose values differ by one, and the pairs themselves
     * are spaced apart.
     */
    public static final class Layout {
        public static final int LAYOUT_1 = 2131492922;
        public static final int LAYOUT_2 = 2131492923;
        public static final int LAYOUT_3 = 2131492930;
        public static final int LAYOUT_4 = 2131492931;
        public static final int LAYOUT_5 = 2131492935;
        public static final int LAYOUT_6 = 2131492936;

        private Layout() {
        }
    }

    public static final class Mipmap {
        public static final int MIPMAP_1 = 2131755185;

        private Mipmap() {
        }
    }

    /**
     * String resource IDs, held in ascending order with gaps between some neighbours.
     */
    public static final class Str {
        public static final int STRING_1 = 2131820816;
        public static final int STRING_2 = 2131820817;
        public static final int STRING_3 = 2131820819;
        public static final int STRING_4 = 2131820822;
        public static final int STRING_5 = 2131820824;
        public static final int STRING_6 = 2131820934;
        public static final int STRING_7 = 2131820935;

        private Str() {
        }
    }

    /**
     * Each STYLEABLE_n array lists attribute IDs in ascending order, and each STYLEABLE_n_k is the
     * position k within STYLEABLE_n. Inserting, removing or reordering an entry therefore means
     * renumbering the matching index constants.
     */
    public static final class Styleable {
        // Attribute indices into STYLEABLE_4.
        public static final int STYLEABLE_4_0 = 0;
        public static final int STYLEABLE_4_1 = 1;
        public static final int STYLEABLE_4_2 = 2;
        public static final int STYLEABLE_4_3 = 3;
        public static final int STYLEABLE_4_4 = 4;
        public static final int STYLEABLE_4_5 = 5;
        public static final int STYLEABLE_4_6 = 6;
        public static final int STYLEABLE_4_7 = 7;
        public static final int STYLEABLE_4_8 = 8;
        public static final int STYLEABLE_4_9 = 9;
        public static final int STYLEABLE_4_10 = 10;
        public static final int STYLEABLE_4_11 = 11;
        // Attribute indices into STYLEABLE_5.
        public static final int STYLEABLE_5_0 = 0;
        public static final int STYLEABLE_5_1 = 1;
        // Attribute indices into STYLEABLE_1.
        public static final int STYLEABLE_1_0 = 0;
        public static final int STYLEABLE_1_1 = 1;
        public static final int STYLEABLE_1_2 = 2;
        public static final int STYLEABLE_1_3 = 3;
        public static final int STYLEABLE_1_4 = 4;
        // Attribute indices into STYLEABLE_2.
        public static final int STYLEABLE_2_0 = 0;
        public static final int STYLEABLE_2_1 = 1;
        public static final int STYLEABLE_2_2 = 2;
        public static final int STYLEABLE_2_3 = 3;
        public static final int STYLEABLE_2_4 = 4;
        public static final int STYLEABLE_2_5 = 5;
        public static final int STYLEABLE_2_6 = 6;
        // Attribute indices into STYLEABLE_3.
        public static final int STYLEABLE_3_0 = 0;
        public static final int STYLEABLE_3_1 = 1;
        public static final int STYLEABLE_3_2 = 2;
        public static final int STYLEABLE_3_3 = 3;
        public static final int STYLEABLE_3_4 = 4;
        public static final int STYLEABLE_3_5 = 5;
        public static final int STYLEABLE_3_6 = 6;
        public static final int STYLEABLE_3_7 = 7;
        public static final int STYLEABLE_3_8 = 8;
        public static final int STYLEABLE_3_9 = 9;

        /**
         * Five entries matched by STYLEABLE_1_0 to STYLEABLE_1_4; index 3 equals ATTR_1, and the
         * value at index 4 has no ATTR constant of its own.
         */
        public static final int[] STYLEABLE_1 = {16843173, 16843551, 16844359,
                2130968628, 2130968781};
        /**
         * Seven entries; indices 0 to 5 hold ATTR_3 to ATTR_8 in order, while index 6 holds a
         * value that no ATTR constant names.
         */
        public static final int[] STYLEABLE_2 = { 2130968748, 2130968749, 2130968750,
                2130968751, 2130968752, 2130968753, 2130968754 };
        /**
         * Ten entries for STYLEABLE_3_0 to STYLEABLE_3_9; index 5 is ATTR_2, and indices 6 to 9
         * are ATTR_9 to ATTR_12 in that order.
         */
        public static final int[] STYLEABLE_3 = {16844082, 16844083, 16844095,
                16844143, 16844144, 2130968746, 2130968755, 2130968756,
                2130968757, 2130968955};
        /**
         * Twelve entries for STYLEABLE_4_0 to STYLEABLE_4_11, and none of them matches any ATTR
         * constant.
         */
        public static final int[] STYLEABLE_4 = {16843165, 16843166, 16843169,
                16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        /**
         * Two entries for STYLEABLE_5_0 and STYLEABLE_5_1; the first value is the same as the
         * first entry of STYLEABLE_1.
         */
        public static final int[] STYLEABLE_5 = {16843173, 16844052};

        private Styleable() {
        }
    }
}
