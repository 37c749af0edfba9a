/*
 * Backs an ExpandableListView with two parallel lists: group i shows questions[i] and its one
 * child shows answers[i]. Both lists are kept by reference. answers must be at least as long as
 * questions, or expanding a group past the end of answers throws. Rows use platform layouts, and a
 * view passed in by the list is reused instead of inflating a new one.
 */
package com.ralmedex.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * FAQ list: question i is group i and its one child is answer i. The list's own group indicator
 * shows which question is open.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> questions;
    private List<String> answers;

    public CustomExpandableListAdapter(Context context, List<String> questions, List<String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    /**
     * Called with the group that opens, or -1 when one closes; redraws the rows, whose open or
     * closed state the list's own indicator shows.
     */
    public void setIndicatorIcon(int group) {
        // The group value is not read; every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, even when its answer text is empty.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is not read, since the only child of a group is at 0.
        return answers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0 because there is one child per group; with hasStableIds false, the
        // list does not use ids to track rows across changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_expandable_list_item_1 is indented to leave room for the group indicator that
            // the list draws.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView question = convertView.findViewById(android.R.id.text1);
        question.setText(questions.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(answers.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so answer rows take clicks, which an OnChildClickListener needs.
        return true;
    }
}
