/*
 * Fills PlainListFrag's hooks: the path picks a record kind from the fragment arguments, and the
 * header gets a title, an icon-font back action and no more-menu icon.
 */
package com.pritetec.RedirectActivities;

import android.view.View;

import com.pritetec.FragmentActivity.PlainListFrag;
import com.pritetec.Helper.FontManager;

/**
 * Lists the records of the "record_list" kind under a header titled "record_title"; the header's
 * back action closes the activity.
 */
public class RecordGetListPage extends PlainListFrag {

    @Override
    protected String onGetPath() {
        // getInt gives 0 for a missing key too, so a bundle without "record_list" and no bundle at
        // all both request "/records/0".
        return "/records/" + ((getArguments() != null) ? getArguments().getInt("record_list") : 0);
    }

    @Override
    protected void onSetHeader() {
        layout_header_menu.setVisibility(View.VISIBLE);
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_bar_title.setText((getArguments() != null) ? getArguments().getString("record_title") : "");
        imageView_more_menu.setVisibility(View.INVISIBLE);

        textView_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that comes after the fragment has left its activity finds null here and
                // is ignored.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
