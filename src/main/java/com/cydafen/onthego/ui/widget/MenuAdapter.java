/*
 * Supplies the entries of a spinner menu: a hidden first placeholder, then optional offline-form
 * entries and a fixed Print Page entry. The list is built once in the constructor, so it does not
 * follow later changes to the offline data count. The closed view and the dropdown rows use the
 * same layout and the same rule for hiding row 0.
 */
package com.cydafen.onthego.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.GenericFragment;
import com.cydafen.onthego.util.Utils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private ArrayList<String> names = new ArrayList<>();
    private boolean isOfflineForm;
    private Context context;
    private GenericFragment isHomeSelect;

    /**
     * Entries always come in this order: placeholder, Offline Forms if isOfflineForm, Submit
     * Offline Forms if saved offline data exists, then Print Page. With both conditions false the
     * list has two entries. fragment.getActivity() must be non-null here.
     */
    public MenuAdapter(Context context, boolean isOfflineForm, GenericFragment fragment) {
        this.context = context;
        this.isOfflineForm = isOfflineForm;
        this.isHomeSelect =fragment;
        String mName = fragment.getActivity().getClass().getName();
        // Row 0 is a placeholder whose text is hidden in both getView and getDropDownView, so it
        // fills position 0 without showing.
        names.add("*********************************");
        if(isOfflineForm){
            names.add("Offline Forms");
        }
        if(Utils.getSaveOfflineDataCount(context)>0){
            names.add("Submit Offline Forms");
        }
        names.add("Print Page");
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given, and a row is inflated only otherwise. Visibility is
        // reset on every call because a recycled row may come from position 0.
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_row_dropdown, parent, false);
        }

        TextView view = (TextView) row.findViewById(R.id.spinnerText);
        if(position == 0){
            view.setVisibility(View.GONE);
        }else {
            view.setVisibility(View.VISIBLE);
            view.setText(names.get(position));
        }
        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_row_dropdown, parent, false);
        }

        TextView view = (TextView) row.findViewById(R.id.spinnerText);
        if(position == 0){
            view.setVisibility(View.GONE);
        }else {
            view.setVisibility(View.VISIBLE);
            view.setText(names.get(position));
        }

        return row;
    }


}
