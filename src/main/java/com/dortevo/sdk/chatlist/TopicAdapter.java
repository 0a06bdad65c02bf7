/*
 * Adapts a list of topics to a spinner, showing each topic's name. The closed spinner and its
 * drop-down list use different platform layouts, but both go through the same binding step.
 */
package com.dortevo.sdk.chatlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevo.sdk.base.BaseListAdapter;
import com.dortevo.sdk.model.CompanyConfig;

import java.util.List;

/**
 * The topics for the form's spinner, by name.
 */
public final class TopicAdapter extends BaseListAdapter<CompanyConfig.Topic> {

    public TopicAdapter(List<CompanyConfig.Topic> topics) {
        addAll(topics, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // Both platform spinner layouts have a TextView root, so the cast holds. A recycled view
        // is not inflated again; it only gets the new label.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(getItem(position).getTopicName());
        return view;
    }
}
