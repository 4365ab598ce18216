/*
 * A slide holding a title, a description, an optional image, a background colour resource and an
 * optional button, all copied from its builder.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.view.View;

/**
 * Stand-in for the onboarding-slides library's slide: title, description, image, background
 * colour and an optional button.
 */
public class SimpleSlide {
    public final String title;
    public final String description;
    public final int image;
    public final int background;
    public final String buttonCtaLabel;
    public final View.OnClickListener buttonCtaClickListener;

    SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        image = builder.image;
        background = builder.background;
        buttonCtaLabel = builder.buttonCtaLabel;
        buttonCtaClickListener = builder.buttonCtaClickListener;
    }

    public static class Builder {
        String title;
        String description;
        /** Image drawable resource, 0 for none. */
        int image;
        /** Background colour resource. */
        int background;
        String buttonCtaLabel;
        View.OnClickListener buttonCtaClickListener;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder background(int background) {
            this.background = background;
            return this;
        }

        /** Ends the style setup. */
        public Builder a() {
            return this;
        }

        public Builder buttonCtaLabel(String buttonCtaLabel) {
            this.buttonCtaLabel = buttonCtaLabel;
            return this;
        }

        public Builder buttonCtaClickListener(View.OnClickListener buttonCtaClickListener) {
            this.buttonCtaClickListener = buttonCtaClickListener;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
