package com.heinrichreimersoftware.materialintro.a;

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

import com.heinrichreimersoftware.materialintro.b.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the onboarding-slides library's intro activity: a pager of slides with back and
 * next controls. Next and swipes obey the navigation policy {@link #o}; next on the last slide
 * finishes with RESULT_OK.
 */
public class a_2 extends Activity {
    /** Slide pager. */
    public ViewPager l;
    /** Back control. */
    public View m;
    public View nextButton;
    /** Slide adapter. */
    public final SlideAdapter n = new SlideAdapter();
    /** Navigation policy. */
    public b o = new b() {
        public boolean a() {
            return true;
        }

        public boolean b() {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l = new Pager(this);
        l.setAdapter(n);
        m = button("Back", new View.OnClickListener() {
            public void onClick(View v) {
                if (o.b())
                    l.setCurrentItem(l.getCurrentItem() - 1);
            }
        });
        nextButton = button("Next", new View.OnClickListener() {
            public void onClick(View v) {
                g();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(m, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(l, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    /** Adds a slide. */
    public void a(c slide) {
        n.a.add(slide);
        n.notifyDataSetChanged();
    }

    /** Moves to the next slide, or finishes with RESULT_OK after the last one. */
    public void g() {
        if (!o.a())
            return;
        if (l.getCurrentItem() == n.a.size() - 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            l.setCurrentItem(l.getCurrentItem() + 1);
        }
    }

    /** Builds one page per slide. */
    public static class SlideAdapter extends PagerAdapter {
        public final List<c> a = new ArrayList<>();

        @Override
        public int getCount() {
            return a.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            c slide = a.get(position);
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
            if (slide.buttonText != null) {
                Button button = new Button(context);
                button.setText(slide.buttonText);
                button.setOnClickListener(slide.buttonClick);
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
            if (dx < 0 && !o.a() || dx > 0 && !o.b())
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
