/*
 * Runs a four-page onboarding pager of screenshot images with a page indicator and Skip and Next
 * buttons. onCreate reads from the launching intent whether a city is already chosen, hides the
 * toolbar and calls initViews. initViews fills the drawable list, attaches the inner pager adapter
 * and sets the listeners. Next moves forward one page until the last one. There, like Skip, it
 * opens the main screen or the landing screen depending on that flag and finishes this activity.
 * The adapter inflates each page and shows the social and contact links only on page 0.
 */
package com.ralmedex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralmedex.R;
import com.ralmedex.helpers.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HowToUseActivity extends AppCompatActivity {
    private RelativeLayout relativeLayout;
    /**
     * The order in which drawables are added is the page order, since the adapter reads them by
     * position.
     */
    private List<Integer> imageGallery = new ArrayList<>();
    private CirclePageIndicator titleIndicator;
    private PagerAdapter adapter;
    private ViewPager viewPager;
    private TextView skipTextView;
    private TextView header;
    private TextView nextTextView;
    /**
     * getCount returns this fixed number instead of the gallery size, so it must equal the four
     * images added in initViews; a larger value would make gallery.get throw
     * IndexOutOfBoundsException in instantiateItem.
     */
    private int NUM_ITEMS = 4;
    /**
     * False when the intent has no such extra.
     */
    private boolean isCitySelected;
    /**
     * Overwritten on every instantiateItem call.
     */
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        if (getIntent() != null)
            isCitySelected = getIntent().getBooleanExtra("IS_CITY_SELECTED", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed as the action bar and then hidden, so the tutorial shows no
        // title bar.
        toolbar.setVisibility(View.GONE);
        initViews();
    }

    void hideStatusBar() {
        // Below Jelly Bean fullscreen is requested through window flags; on later versions it is
        // requested through the decor view's system UI flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    private void initViews() {

        relativeLayout = findViewById(R.id.relativeLayout);

        imageGallery.add(R.drawable.screen1);
        imageGallery.add(R.drawable.screen2);

        imageGallery.add(R.drawable.screen3);

        imageGallery.add(R.drawable.screen4);

        viewPager = findViewById(R.id.pager);

        skipTextView = findViewById(R.id.btn_skip);
        nextTextView = findViewById(R.id.btn_Next);


        adapter = new ImageFragmentPagerAdapter(HowToUseActivity.this, imageGallery);
        viewPager.setAdapter(adapter);

        titleIndicator = findViewById(R.id.titles);


        // Bound after the adapter is set so the indicator can read the page count.
        titleIndicator.setViewPager(viewPager);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }


            @Override


            public void onPageScrolled(int position, float positionOffset,


                                       int positionOffsetPixels) {


            }


            @Override


            public void onPageSelected(int position) {

                // Pages 0 to 2 share one state; page 3 hides Skip with INVISIBLE, which keeps its
                // space in the layout, and relabels Next as the start button.
                switch (position) {
                    case 0:
                        skipTextView.setVisibility(View.VISIBLE);
                        nextTextView.setText(getString(R.string.next));
                        break;

                    case 1:
                        skipTextView.setVisibility(View.VISIBLE);
                        nextTextView.setText(getString(R.string.next));
                        break;


                    case 2:
                        skipTextView.setVisibility(View.VISIBLE);
                        nextTextView.setText(getString(R.string.next));
                        break;


                    case 3:
                        skipTextView.setVisibility(View.INVISIBLE);
                        nextTextView.setText(getString(R.string.get_started));


                        break;


                }


            }

        });
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageGallery.size() - 1 is 3, the last page; Next on any earlier page only moves
                // forward.
                if (viewPager.getCurrentItem() != (imageGallery.size() - 1)) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    // Both targets are started with finish(), so going back does not return to the
                    // tutorial.
                    if (isCitySelected) {
                        Intent intent = new Intent(HowToUseActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(HowToUseActivity.this, LandingActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        });

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isCitySelected) {
                    Intent intent = new Intent(HowToUseActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(HowToUseActivity.this, LandingActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Not static, so getCount can read the activity's NUM_ITEMS and instantiateItem can set its
     * layoutInflater.
     */
    public class ImageFragmentPagerAdapter extends PagerAdapter {
        Activity activity;
        ArrayList<String> image_arraylist;
        private List<Integer> gallery;


        public ImageFragmentPagerAdapter(Activity activity, List<Integer> gallery) {
            this.activity = activity;
            this.gallery = gallery;

        }


        @Override


        public boolean isViewFromObject(View view, Object object) {


            // A page is keyed by its own view, because instantiateItem returns the inflated view
            // and destroyItem removes that same object.
            return view == object;


        }


        @Override


        public int getCount() {


            return NUM_ITEMS;


        }


        @Override


        public Object instantiateItem(ViewGroup view, int position) {
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without attaching so the view can be added once, explicitly, further down.
            View itemView = layoutInflater.inflate(R.layout.viewpager_item, view, false);
            ImageView imageView = itemView.findViewById(R.id.img_how_it_works);
            imageView.setImageResource(gallery.get(position));


            // Only the first page shows the social and contact links
            if (position == 0) {
                // Page 0 shows the email and website rows and both social icons, and wires each
                // one to open its link.
                final ImageView facebook = itemView.findViewById(R.id.iv_facebook);
                ImageView twitter = itemView.findViewById(R.id.iv_twitter);
                TextView tv_website = itemView.findViewById(R.id.textView_website);
                TextView tv_email = itemView.findViewById(R.id.textView_email);
                LinearLayout linearLayoutEmail = itemView.findViewById(R.id.layout_email);
                linearLayoutEmail.setVisibility(View.VISIBLE);
                LinearLayout linearLayoutWebSite = itemView.findViewById(R.id.layout_website);
                linearLayoutWebSite.setVisibility(View.VISIBLE);
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://www.facebook.com/AirWatchOrg"));
                        startActivity(i);

                    }
                });
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://twitter.com/airwatchorg"));
                        startActivity(i);

                    }
                });


                facebook.setVisibility(View.VISIBLE);
                twitter.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString("http://www.airwatch.example");
                // The end index 27 is the length of the website text; if the text changes this
                // must change too, or setSpan throws IndexOutOfBoundsException.
                content.setSpan(new UnderlineSpan(), 0, 27, 0);
                tv_website.setText(content);
                tv_website.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://www.airwatch.example"));
                        activity.startActivity(i);

                    }
                });
                SpannableString emailContent = new SpannableString("hello@airwatch.example");
                // The end index 22 is the length of the email text and follows the same rule as
                // the website span.
                emailContent.setSpan(new UnderlineSpan(), 0, 22, 0);
                tv_email.setText(emailContent);
                tv_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle
                        // email addresses.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "hello@airwatch.example", null));
                        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                });
            } else {
                // Every other page hides the same link views explicitly, leaving only the
                // screenshot.
                ImageView facebook = itemView.findViewById(R.id.iv_facebook);
                ImageView twitter = itemView.findViewById(R.id.iv_twitter);
                TextView tv_website = itemView.findViewById(R.id.textView_website);
                TextView tv_email = itemView.findViewById(R.id.textView_email);
                LinearLayout linearLayoutEmail = itemView.findViewById(R.id.layout_email);
                linearLayoutEmail.setVisibility(View.GONE);
                LinearLayout linearLayoutWebSite = itemView.findViewById(R.id.layout_website);
                linearLayoutWebSite.setVisibility(View.GONE);
                facebook.setVisibility(View.GONE);
                twitter.setVisibility(View.GONE);
            }

            // Adding the page to the container is part of the PagerAdapter contract, and
            // destroyItem undoes it.
            view.addView(itemView);

            return itemView;


        }


        @Override


        public void destroyItem(ViewGroup container, int position, Object object) {


            // Removes the view that instantiateItem added, so the pager does not keep pages that
            // have gone off screen.
            container.removeView((View) object);


        }

    }

    /**
     * Builds one tutorial page from its arguments. It needs an arguments bundle holding a drawable
     * id under "image", because getArguments() is used without a null check.
     */
    public static class SwipeFragment extends Fragment {
        @Override


        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            View swipeView = inflater.inflate(R.layout.viewpager_item, container, false);


            ImageView displayImage = swipeView.findViewById(R.id.img_how_it_works);


            Bundle args = getArguments();


            displayImage.setImageResource(args.getInt("image"));


            return swipeView;


        }


    }

}
