/*
 * Shows six air-pollution questions in an expandable list, where each group opens to reveal its
 * answer. onCreateView inflates the layout, keeps the host activity and its application context,
 * then calls initViews. initViews fills the question and answer lists through loadData, hands them
 * to a CustomExpandableListAdapter and registers expand, collapse and child-click listeners. The
 * expand and collapse listeners share expandPos and the adapter's indicator icon, so opening a new
 * group closes the one before it. Answers are literal strings, while questions come from the
 * faq_question string array, and the two are paired by index.
 */
package com.ralmedex.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralmedex.R;
import com.ralmedex.helpers.CustomExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FAQFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FAQFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * The host activity, used for the adapter and for reading the question resources;
     * applicationContext below is used only for the Toast.
     */
    private Context context;
    private Context applicationContext;
    private ArrayList<String> answers;
    CustomExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    HashMap<String, List<String>> expandableListDetail;
    private ArrayList<String> questions;
    // Position of the currently expanded group, or -1 if none
    private int expandPos = -1;

    public FAQFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FAQFragment.
     */
    public static FAQFragment newInstance(String param1, String param2) {
        // Passing values through setArguments rather than the constructor lets them survive when
        // the system re-creates the fragment with its empty constructor.
        FAQFragment fragment = new FAQFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_faq, container, false);
        // Both contexts must be set before initViews, because loadData reads resources through
        // context and the adapter is built with it; getActivity is non-null here since
        // onCreateView runs while the fragment is attached.
        context = getActivity();
        applicationContext = getActivity().getApplicationContext();
        initViews();

        return view;
    }

    private void initViews() {


        // The list view can only be found after view has been inflated in onCreateView.
        expandableListView = view.findViewById(R.id.expandableListView);
        loadData();
        // The adapter gets questions and answers as built by loadData, so loadData must run first.
        // Entry i of each list forms one group and its answer.
        expandableListAdapter = new CustomExpandableListAdapter(context, questions, answers);
        expandableListView.setAdapter(expandableListAdapter);
        // Keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                Log.d("group pos",""+groupPosition);
                // Example: group 2 is open and the user expands group 4, so group 2 is collapsed
                // first. That collapse runs the collapse listener, which sets the indicator to -1,
                // and setIndicatorIcon(4) below then marks the new group. Re-expanding the group
                // already recorded in expandPos skips the collapse.
                if (expandPos != -1 && expandPos != groupPosition) {
                    expandableListView.collapseGroup(expandPos);
                }
                expandableListAdapter.setIndicatorIcon(groupPosition);
                // The collapse listener does not reset this value, so after a manual collapse it
                // still names the closed group. A later collapseGroup on that already collapsed
                // group has no effect.
                expandPos = groupPosition;
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // -1 tells the adapter that no group is marked as open.
                expandableListAdapter.setIndicatorIcon(-1);
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // When either collection is null, the click is reported as unhandled and no Toast
                // is shown.
                if (expandableListTitle == null || expandableListDetail == null) {
                    return false;
                }
                // The text is the group title, an arrow and the clicked child's entry, looked up
                // in expandableListDetail by that title.
                Toast.makeText(
                        applicationContext,
                        expandableListTitle.get(groupPosition)
                                + " -> "
                                + expandableListDetail.get(
                                expandableListTitle.get(groupPosition)).get(
                                childPosition), Toast.LENGTH_SHORT
                ).show();
                // Returning false marks the click as not consumed, so the list's default
                // child-click handling still runs.
                return false;
            }
        });
    }

    /**
     * Forwards uri to the listener only when one is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Only the superclass step runs here, so mListener is not set at attach time.
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach stops onButtonPressed from calling into an activity the
        // fragment has left.
        mListener = null;
    }

    /**
     * Hosts that want onButtonPressed events implement this and are reached through mListener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fills answers and questions in matching order. Both must hold the same number of entries,
     * six here, or groups and answers pair up wrongly.
     */
    private void loadData() {
        // Each call builds a new list, so loadData can run again without piling up duplicate
        // answers.
        answers = new ArrayList<>();

        // This answer is index 0 and pairs with faq_question[0]; each later add pairs with the
        // question at the same index.
        answers.add("Air pollution is a growing concern for the environment. People with existing health problems can be made worse by breathing dirty air. For healthy people, air pollution can " +
                        "make our eyes itchy, throat sore and make it hard to breathe. By-products of air " +
                        "pollution, such as acid rain, can change bodies of water, affect animal life, and even eat " +
                        "away at the stone of homes and buildings.");
        // The embedded \n and bullet characters set the line breaks and list layout in which the
        // answer is displayed.
        answers.add("The adverse health effects of air pollution are well established and have been reported in" +
                "research studies for over 30 years. \n" +
                "\n● Air pollution increases the risk of respiratory and heart disease.\n" +
                "● Both short and long term exposure to air pollutants have been associated to health impacts.\n" +
                "● People who are already ill are more severely impacted by air pollution.\n" +
                "● Children, the elderly and poor people are more susceptible to the harmful effects of air pollution.\n" +
                "● There is mounting evidence that exposure to air pollution has long-term effects on lung development in children.\n" +
                "● Outdoor air pollution is carcinogenic.\n" +
                "● Particulate matter (PM) is the component of air pollution that causes the most damage to human health.");
        answers.add("● Particulate matter (PM) is a complex mixture consisting of varying combinations of dry solid fragments, solid cores with liquid coatings and small droplets of liquid. These tiny particles vary greatly in shape, size and chemical composition, and can be made up of many different materials such as metals, soot, soil, and dust. There are two types of PM – PM10 and PM2.5.\n" +
                "\n" +
                " ● PM10 is roughly one-seventh the diameter of a normal human hair. PM10 is a major component of indoor air pollution and forest fires. It consists of sulfate, nitrates, ammonia, sodium chloride, and black carbon; it may also include concentrations of natural windblown dust. \n" +
                "\n" +
                "● PM2.5 is often produced by biomass and fossil fuel combustion as well as natural sources such as windblown dust and volcanic activity.\n" +
                "\n" +
                "● Ozone (O3), an important ingredient of smog, is a highly reactive and unstable gas. Nitrogen oxides (NOX) are one of the principal pollutants that result from fossil fuel combustion.\n" +
                "\n" +
                "● Sulphur dioxide (SO2) is a colorless gas with a very sharp odour formed with the combustion of sulfur-based coal and oil. Sulfur dioxide can form Sulphuric acidic upon combination with water and can cause acid rain.\n" +
                "\n" +
                "● Carbon monoxide (CO) is a colorless, odourless gas, produced mostly by vehicles, fuel combustion boilers and incinerators.");
        answers.add("● Particulates are highly carcinogenic and have been classified in Group I carcinogen because of their ability to penetrate deep into the lungs and blood streams.\n" +
                "● They can also cause permanent DNA mutations, heart attacks, and premature death.\n" +
                "● PM10 is harmful to health because it can block and inflame nasal and bronchial passages, " +
                "causing a variety of respiratory-related conditions that lead to illness or death.\n" +
                "● PM2.5 is often considered even more dangerous to human health because of its ultrafine " +
                "size and ability to cause several diseases related to lung and heart. \n" +
                "● Ozone is capable of damaging the linings of the respiratory tract that can cause lung inflammation, shortness of breath, chest pain, wheezing, coughing and exacerbation of respiratory illnesses such as pneumonia and asthma. Long-term exposure has been linked with chronic respiratory illnesses. \n" +
                "● Nitrogen oxides (NOX) helps in the formation of ozone and also causes several chronic diseases.\n" +
                "● Sulphur dioxide (SO2) can also cause respiratory and cardiac diseases which lead to increased mortality rate.\n" +
                "● Carbon monoxide (CO) can cause headaches, visual impairment, reduced cognitive functioning and ability, and reduced ability to perform complex tasks.");
        answers.add("● An AQI is defined as an overall scheme that transforms weighted values of individual air pollution related parameters (SO2, CO, visibility, etc.) into a single number.\n" +
                "● The AQI is a means to establish a link between health effects and the ratio of different pollution related parameters.\n" +
                "● Different countries have different break-points to calculate AQI depending on the state of air in the country.");
        // The last of the six answers, index 5, which pairs with faq_question[5].
        answers.add("● High particulate matter (PM) pollution reduces life expectancy by 3.2 years for 660 million Indians in polluted urban conglomerates, including Delhi, and it meant loss of 2.1 billion life years (Study undertaken by IITM, National Center for Atmospheric Research, Boulder, Colorado, USA and Atmospheric Chemistry Observations and Modeling Laboratory 2017).\n" +
                "● Based on Clean Air Asia’s 2013 analysis of PM 10 levels in 234 cities (Clean Air Asia 2016), seven out of 10 cities in developing Asia have unhealthy levels of air pollution.\n" +
                "● In 2012, the World Health Organization estimated that 7 million deaths were associated with air pollution, and that 92 percent of the global population lived in areas with poor air quality (WHO 2016).\n" +
                "● Outdoor air pollution has become the fifth largest killer in India after high blood pressure, indoor air pollution, tobacco smoking, and poor nutrition, according to the Global Burden of Disease (GBD) report. The report says that about 620,000 premature deaths occur in India from air pollution-related diseases each year (GBD 2013).");
        // Questions follow the answers, but the adapter only runs after both lists are complete.
        questions = new ArrayList<>();
        // Each line fetches the string array again and takes one fixed index. An array shorter
        // than six entries throws ArrayIndexOutOfBoundsException, and entries past index 5 are
        // never shown.
        questions.add(context.getResources().getStringArray(R.array.faq_question)[0]);
        questions.add(context.getResources().getStringArray(R.array.faq_question)[1]);
        questions.add(context.getResources().getStringArray(R.array.faq_question)[2]);
        questions.add(context.getResources().getStringArray(R.array.faq_question)[3]);
        questions.add(context.getResources().getStringArray(R.array.faq_question)[4]);
        // After this line both lists hold six entries, which meets the adapter's need for equal
        // sizes.
        questions.add(context.getResources().getStringArray(R.array.faq_question)[5]);


    }

}
