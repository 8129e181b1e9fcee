package com.pritetec.RedirectActivities;

import com.pritetec.FragmentActivity.PlainListFrag;

/**
 * Lists the products found for the "intent_query" argument.
 */
public class SearchProducts extends PlainListFrag {

    @Override
    protected String onGetPath() {
        return "/products/search";
    }

    @Override
    protected String[] onGetExtraFields() {
        // Without arguments (no query in the intent) the query is sent empty.
        String query = (getArguments() != null) ? getArguments().getString("intent_query", "") : "";
        return new String[]{"query", query};
    }
}
