package com.pritetec.FragmentActivity;

/**
 * Lists the merchant's timeline.
 */
public class TimelineFrag extends PlainListFrag {

    @Override
    protected String onGetPath() {
        return "/timeline";
    }
}
