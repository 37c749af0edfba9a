/*
 * Runs a four-page image walkthrough in a ViewPager whose last page leads to the home screen.
 * onCreateView fills imageGallery with four drawable ids and hands the list to
 * ImageFragmentPagerAdapter, which inflates one page per position. It then binds the
 * CirclePageIndicator to the pager and wires three controls. A page-change listener hides Skip and
 * relabels Next on the last page. Next steps forward one page, or on the last page calls
 * MainActivity.loadHomeFragment. Skip calls loadHomeFragment from any page. The first page also
 * shows social and contact links that open outside apps through intents.
 */
package com.ralmedex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralmedex.R;
import com.ralmedex.activities.MainActivity;
import com.ralmedex.helpers.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HowToUseFragment extends Fragment {
    Activity activity;
    TextView skipTextView, nextTextView;
    private static final String TAG = "HowItWorksFragment";
    /**
     * Written by the adapter's instantiateItem each time it builds a page, from the hosting
     * activity's inflater service.
     */
    private LayoutInflater layoutInflater;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    PagerAdapter adapter;
    /**
     * Page count the adapter reports. Pages are indexed 0 to 3 and read with
     * gallery.get(position), so imageGallery must hold at least this many ids, and
     * onPageSelected's cases 0 to 3 match it.
     */
    int NUM_ITEMS = 4;
    /**
     * Drawable ids in page order. The same list object is passed to the adapter, which keeps it as
     * its gallery.
     */
    List<Integer> imageGallery = new ArrayList<>();
    ViewPager viewPager;
    static ImageView ivSlider;
    TextView header;
    public CirclePageIndicator titleIndicator;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public HowToUseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HowToUseFragment.
     */
    public static HowToUseFragment newInstance(String param1, String param2) {
        HowToUseFragment fragment = new HowToUseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the empty constructor, which
        // leaves mParam1 and mParam2 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_how_to_use, container, false);
        activity = getActivity();
        // The field is emptied first, so a second view creation on the same instance still leaves
        // NUM_ITEMS entries and Next still finds the last page.
        imageGallery.clear();
        imageGallery.add(R.drawable.screen1);
        imageGallery.add(R.drawable.screen2);
        imageGallery.add(R.drawable.screen3);
        imageGallery.add(R.drawable.screen4);

        Log.i(TAG, "imageGallery: " + imageGallery.size() + "");
        // All four lookups need the just-inflated view, so they run before any listener is
        // attached.
        viewPager = view.findViewById(R.id.pager);
        skipTextView = view.findViewById(R.id.btn_skip);
        nextTextView = view.findViewById(R.id.btn_Next);
        // Built only after the gallery is filled; the activity passed here is what the adapter
        // uses to inflate pages and start intents.
        adapter = new ImageFragmentPagerAdapter(getActivity(), imageGallery);
        viewPager.setAdapter(adapter);
        Log.i(TAG, "adapter: " + adapter.toString());
        titleIndicator = view.findViewById(
                R.id.titles);
        titleIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Cases 0, 1 and 2 all show Skip and label Next as next. Case 3 sets Skip
                // INVISIBLE, which keeps its space in the layout, and relabels Next. Any other
                // position leaves both views as they are. For example, swiping from page 2 to page
                // 3 hides Skip and shows the get-started label.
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

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Example: on page 1 a tap selects page 2; on page 3 it goes home instead.
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page is taken as imageGallery.size() - 1, the pager's last index, 3,
                // since the list holds exactly NUM_ITEMS ids.
                if (viewPager.getCurrentItem() != imageGallery.size() - 1)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                else {

                    //When user press 'Next' button from last image , redirect to Home
                    ((MainActivity) getActivity()).loadHomeFragment();
                }
            }
        });
        // Leaves from any page at once, without stepping through the remaining pages.
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadHomeFragment();
            }
        });
        // Opens the walkthrough on the first page.
        viewPager.setCurrentItem(0);
        return view;
    }

    /**
     * Forwards the uri only while a listener is set. onDetach clears the listener, so nothing is
     * forwarded after detach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner, not static, class, so it reads the outer NUM_ITEMS and writes the outer
     * layoutInflater.
     */
    public class ImageFragmentPagerAdapter extends PagerAdapter {
        Activity activity;
        private List<Integer> gallery;
        ArrayList<String> image_arraylist;

        public ImageFragmentPagerAdapter(Activity activity, List<Integer> gallery) {
            this.activity = activity;
            this.gallery = gallery;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Looked up again for every page from the activity given to the constructor.
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the page is added to the container explicitly below;
            // adding it here as well would add it twice.
            final View itemView = layoutInflater.inflate(R.layout.viewpager_item, view, false);

            final ImageView imageView = itemView.findViewById(R.id.img_how_it_works);
            // Throws IndexOutOfBoundsException if the gallery holds fewer ids than NUM_ITEMS.
            imageView.setImageResource(gallery.get(position));
            // Only the first page shows the social links and contact details
            if (position == 0) {
                ImageView ivFacebook = itemView.findViewById(R.id.iv_facebook);
                ivFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // ACTION_VIEW with a web Uri lets the system pick an app able to open it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.facebook.com/example-airwatch"));
                        activity.startActivity(intent);
                    }
                });

                ImageView ivTwitter = itemView.findViewById(R.id.iv_twitter);
                ivTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://twitter.com/example-airwatch"));
                        activity.startActivity(intent);
                    }
                });
                // Shown explicitly here, matching the else branch that hides the same views on
                // every other page.
                ivFacebook.setVisibility(View.VISIBLE);
                ivTwitter.setVisibility(View.VISIBLE);
                TextView textView = itemView.findViewById(R.id.textView_website);
                String websiteString = "http://www.airwatch.example";
                SpannableString content = new SpannableString(websiteString);
                // The span runs from index 0 to the string's length, so the whole text is
                // underlined; flags 0 uses the default span behaviour.
                content.setSpan(new UnderlineSpan(), 0, websiteString.length(), 0);
                textView.setText(content);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.airwatch.example"));
                        // Only this listener checks for a missing activity; the others call
                        // startActivity directly.
                        if (activity != null) {
                            activity.startActivity(intent);
                        } else {
                            Log.d("No Activity", activity + "");
                        }
                    }
                });

                TextView email = itemView.findViewById(R.id.textView_email);
                String emailString = "contact@airwatch.example";
                SpannableString contentEmail = new SpannableString(emailString);
                contentEmail.setSpan(new UnderlineSpan(), 0, emailString.length(), 0);
                email.setText(contentEmail);
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_SENDTO with a mailto Uri targets only apps that handle email.
                        // createChooser asks the user to pick one on each tap.
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@airwatch.example", null));
                        activity.startActivity(Intent.createChooser(email, "Send email..."));
                    }
                });
                itemView.findViewById(R.id.layout_email).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.layout_website).setVisibility(View.VISIBLE);
            } else {
                // GONE removes these views from the layout entirely, so the page shows only its
                // image.
                itemView.findViewById(R.id.iv_facebook).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_twitter).setVisibility(View.GONE);
                itemView.findViewById(R.id.layout_email).setVisibility(View.GONE);
                itemView.findViewById(R.id.layout_website).setVisibility(View.GONE);
            }
            // The page is both added to the container and returned as its key object, which
            // isViewFromObject compares by identity.
            view.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Taken from NUM_ITEMS, not from gallery.size().
            return NUM_ITEMS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, which holds because each page's key object is its own view.
            return view == object;
        }
    }
}
