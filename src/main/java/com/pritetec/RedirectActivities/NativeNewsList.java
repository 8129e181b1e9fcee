package com.pritetec.RedirectActivities;

import com.pritetec.FragmentActivity.PlainListFrag;

/**
 * Lists the merchant's latest news.
 */
public class NativeNewsList extends PlainListFrag {

    @Override
    protected String onGetPath() {
        return "/news";
    }
}
