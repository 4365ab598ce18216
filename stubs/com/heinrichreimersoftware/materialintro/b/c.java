package com.heinrichreimersoftware.materialintro.b;

import android.view.View;

/**
 * Stand-in for the onboarding-slides library's slide: title, description, image, background
 * colour and an optional button.
 */
public class c {
    public final String title;
    public final String description;
    public final int image;
    public final int background;
    public final String buttonText;
    public final View.OnClickListener buttonClick;

    c(a_2 builder) {
        title = builder.title;
        description = builder.description;
        image = builder.g_3;
        background = builder.a;
        buttonText = builder.buttonText;
        buttonClick = builder.n;
    }

    /** Slide builder. */
    public static class a_2 {
        String title;
        String description;
        String buttonText;
        /** Image drawable resource, 0 for none. */
        public int g_3;
        /** Background colour resource. */
        public int a;
        /** Button click listener. */
        public View.OnClickListener n;

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 b(String description) {
            this.description = description;
            return this;
        }

        /** Ends the style setup. */
        public a_2 a() {
            return this;
        }

        public a_2 c(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public c b() {
            return new c(this);
        }
    }
}
