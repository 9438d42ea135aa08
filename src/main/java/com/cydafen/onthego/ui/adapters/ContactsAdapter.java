/*
 * Backs a contacts list with rows that show a name and an email, and keeps a separate snapshot of
 * the contacts taken at construction so that filter can rebuild the visible list from it. getView
 * binds each row and sets a click handler that sends the row's email back to the hosting activity
 * as its result and closes that activity. Because the click handler casts the context to Activity,
 * the two-argument constructor must be given an Activity.
 */
package com.cydafen.onthego.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ContactDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends BaseAdapter {

    private Context ctx;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private List<ContactDto> mData;
    /**
     * Holds its own copy of the elements passed in, so later edits to the caller's list do not
     * reach the filter source, while mData stays the caller's list until the first filter call.
     */
    private List<ContactDto> originalValues;
    private LayoutInflater mInflater;

    public ContactsAdapter(Context context) {
    }

    public ContactsAdapter(Context context, List<ContactDto> data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
        mData = data;

        originalValues = new ArrayList<>();
        originalValues.addAll(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Section entries get their own view type, so the ListView recycles separator rows only
        // for other separators; getViewTypeCount returns 2 to match the two values here.
        return mData.get(position).isSection() ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ContactDto getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView textEmail;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int rowType = getItemViewType(position);
        ContactDto contactDto = mData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_SEPARATOR:
                case TYPE_ITEM:
                    // Both view types fall through to the same row layout, so a separator differs
                    // from an item only in the pool its recycled views come from.
                    convertView = mInflater.inflate(R.layout.contacts_row, null);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.textEmail = (TextView) convertView.findViewById(R.id.email_id);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(contactDto.getName());
        holder.textEmail.setText(contactDto.getEmail());

        // The listener is replaced on every bind, so a recycled row reports the position it
        // currently shows rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String email = mData.get(position).getEmail();

                // The caller receives the email under the key "email" along with RESULT_OK, and
                // the activity then finishes.
                Intent intent = new Intent();
                intent.putExtra("email", email);

                ((Activity) ctx).setResult(Activity.RESULT_OK, intent);
                ((Activity) ctx).finish();
            }
        });

        return convertView;
    }

    public void filter(String charText) {

        // The query and each name are lowercased with the same default locale, so matching ignores
        // case: "jo" matches "John" and "MaJor".
        charText = charText.toLowerCase(Locale.getDefault());
        mData = null;
        mData = new ArrayList<>();
        // An empty query restores every original entry; otherwise only entries whose name contains
        // the query are kept, in their original order, and emails are not searched.
        if (charText.length() == 0) {
            mData.addAll(originalValues);
        } else {
            mData.clear();
            for (ContactDto dto : originalValues) {
                if (dto.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mData.add(dto);
                }
            }
        }
        notifyDataSetChanged();
    }
}
