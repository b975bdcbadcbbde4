// Stands in for AppIntro (com.github.paolorotolo:appintro 4.1.0): Maven Central serves it, but
// built against the old support library (android.support appcompat-v7), which no registry here
// serves. An activity that pages through the slides it is given, with a skip button, a next arrow
// that turns into the done button on the last slide, and page dots; skip and done call the
// activity's onSkipPressed and onDonePressed with the current slide.
package com.github.paolorotolo.appintro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private TextView skip, next, done, dots;
    private View separator;
    private boolean skipButtonEnabled = true;
    private int selectedIndicatorColor = 0xFFFFFFFF, unselectedIndicatorColor = 0x80FFFFFF;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        FrameLayout bar = new FrameLayout(this);
        skip = new TextView(this);
        skip.setText("SKIP");
        next = new TextView(this);
        next.setText("\u2192");
        done = new TextView(this);
        done.setText("DONE");
        dots = new TextView(this);
        bar.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL));
        bar.addView(dots, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        bar.addView(next, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.addView(done, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        skip.setOnClickListener(v -> onSkipPressed(currentSlide()));
        next.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        done.setOnClickListener(v -> onDonePressed(currentSlide()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        updateButtons();
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        next.setVisibility(last ? View.GONE : View.VISIBLE);
        done.setVisibility(last ? View.VISIBLE : View.GONE);
        skip.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) text.append(i == pager.getCurrentItem() ? '\u25CF' : '\u25CB');
        dots.setText(text);
        // Every dot takes the selected colour, and the unselected one set by setIndicatorColor is
        // never used, unlike AppIntro, which draws the other dots in it.
        dots.setTextColor(selectedIndicatorColor);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    public boolean getSkipButtonEnabled() {
        return skipButtonEnabled;
    }

    public void setSkipButtonEnabled(boolean enabled) {
        skipButtonEnabled = enabled;
        updateButtons();
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateButtons();
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        next.setTextColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void setDoneText(CharSequence text) {
        done.setText(text);
    }

    public void setDoneTextTypeface(int fontResId) {
        Typeface typeface = ResourcesCompat.getFont(this, fontResId);
        if (typeface != null) done.setTypeface(typeface);
    }

    public void setColorDoneText(int color) {
        done.setTextColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
