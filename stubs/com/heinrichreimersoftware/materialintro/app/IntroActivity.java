/*
 * A pager of slides with back and next buttons, in which the next button and swipes are checked
 * against a navigation policy; the default policy allows every move. Next on the last slide sets
 * RESULT_OK and finishes. Slides are pages that show an optional image, the title, the description
 * and an optional button. A swipe in a forbidden direction is cancelled by moving the touch point
 * back to where the finger went down.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the onboarding-slides library's intro activity: a pager of slides with back and
 * next controls. Next and swipes obey the navigation policy; next on the last slide finishes with
 * RESULT_OK.
 */
public class IntroActivity extends Activity {
    public ViewPager pager;
    public View backButton;
    public View nextButton;
    public final SlideAdapter adapter = new SlideAdapter();
    private NavigationPolicy navigationPolicy = new NavigationPolicy() {
        public boolean canGoForward(int position) {
            return true;
        }

        public boolean canGoBackward(int position) {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new Pager(this);
        pager.setAdapter(adapter);
        backButton = button("Back", new View.OnClickListener() {
            public void onClick(View v) {
                if (navigationPolicy.canGoBackward(pager.getCurrentItem()))
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        nextButton = button("Next", new View.OnClickListener() {
            public void onClick(View v) {
                nextSlide();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(backButton, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    public void addSlide(SimpleSlide slide) {
        adapter.slides.add(slide);
        adapter.notifyDataSetChanged();
    }

    public void setNavigationPolicy(NavigationPolicy navigationPolicy) {
        this.navigationPolicy = navigationPolicy;
    }

    /** Moves to the next slide, or finishes with RESULT_OK after the last one. */
    public void nextSlide() {
        int position = pager.getCurrentItem();
        if (!navigationPolicy.canGoForward(position))
            return;
        if (position == adapter.getCount() - 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            pager.setCurrentItem(position + 1);
        }
    }

    /** Builds one page per slide. */
    public static class SlideAdapter extends PagerAdapter {
        public final List<SimpleSlide> slides = new ArrayList<>();

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleSlide slide = slides.get(position);
            Context context = container.getContext();
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(context.getResources().getColor(slide.background));
            if (slide.image != 0) {
                ImageView image = new ImageView(context);
                image.setImageResource(slide.image);
                page.addView(image);
            }
            TextView title = new TextView(context);
            title.setText(slide.title);
            title.setTextColor(Color.WHITE);
            page.addView(title);
            TextView description = new TextView(context);
            description.setText(slide.description);
            description.setTextColor(Color.WHITE);
            page.addView(description);
            if (slide.buttonCtaLabel != null) {
                Button button = new Button(context);
                button.setText(slide.buttonCtaLabel);
                button.setOnClickListener(slide.buttonCtaClickListener);
                page.addView(button);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Pager whose swipes never move in a direction the policy forbids. */
    class Pager extends ViewPager {
        private float downX;

        Pager(Context context) {
            super(context);
        }

        private MotionEvent allowed(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
                downX = ev.getX();
            float dx = ev.getX() - downX;
            int position = getCurrentItem();
            if (dx < 0 && !navigationPolicy.canGoForward(position)
                    || dx > 0 && !navigationPolicy.canGoBackward(position))
                ev.setLocation(downX, ev.getY());
            return ev;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(allowed(ev));
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(allowed(ev));
        }
    }
}
