package com.dd.processbutton;

public final class R {
    public static final class attr {
        public static final int colorPressed = 0x7f0100ca;

        public static final int colorNormal = 0x7f0100cb;
        public static final int cornerRadius = 0x7f0100cc;
        public static final int textProgress = 0x7f0100e6;
        public static final int textComplete = 0x7f0100e7;
        public static final int textError = 0x7f0100e8;
        public static final int colorProgress = 0x7f0100e9;
        public static final int colorComplete = 0x7f0100ea;
        public static final int colorError = 0x7f0100eb;
    }

    public static final class styleable {
        public static final int FlatButton_colorPressed = 0;
        public static final int FlatButton_colorNormal = 1;
        public static final int FlatButton_cornerRadius = 2;
        public static final int[] FlatButton = {
                R.attr.colorPressed, R.attr.colorNormal, R.attr.cornerRadius
        };

        public static final int ProcessButton_textProgress = 0;
        public static final int ProcessButton_textComplete = 1;
        public static final int ProcessButton_textError = 2;

        public static final int ProcessButton_colorProgress = 3;
        public static final int ProcessButton_colorComplete = 4;
        public static final int ProcessButton_colorError = 5;
        public static final int[] ProcessButton = {
                R.attr.textProgress, R.attr.textComplete, R.attr.textError, R.attr.colorProgress, R.attr.colorComplete, R.attr.colorError
        };
    }

    public static final class color {
        public static final int blue_pressed = 0x7f0b0010;
        public static final int red_error = 0x7f0b007a;
        public static final int purple_progress = 0x7f0b0079;
        public static final int green_complete = 0x7f0b003e;
        public static final int blue_normal = 0x7f0b000f;
    }

    public static final class dimen {
        public static final int layer_padding = 0x7f090073;
        public static final int corner_radius = 0x7f09004f;
    }

    public static final class drawable {
        public static final int rect_progress = 0x7f0200db;
        public static final int rect_error = 0x7f0200d8;
        public static final int rect_complete = 0x7f0200d7;
        public static final int rect_normal = 0x7f0200d9;
        public static final int rect_pressed = 0x7f0200da;
    }
}
