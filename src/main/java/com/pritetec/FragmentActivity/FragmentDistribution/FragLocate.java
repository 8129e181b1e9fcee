package com.pritetec.FragmentActivity.FragmentDistribution;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pritetec.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import com.pritetec.UniversalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the tab URLs into fragments, one per URL in order: the shake campaign URL gives the
 * campaign list, any other URL a web page.
 */
public class FragLocate {
    Context context;

    public FragLocate(Context context) {
        this.context = context;
    }

    public List<Fragment> onSetFragmentToTab(List<String> urls) {
        List<Fragment> fragList = new ArrayList<>();
        for (String url : urls) {
            if (UniversalVariable.shake_url.equals(url)) {
                fragList.add(new LuckyCampaignList());
            } else {
                WebPageFrag webPageFrag = new WebPageFrag();
                Bundle bundle = new Bundle();
                bundle.putString(WebPageFrag.INTENT_WEB_URL, url);
                webPageFrag.setArguments(bundle);
                fragList.add(webPageFrag);
            }
        }
        return fragList;
    }
}
