/*
 * Supplies PlainListFrag with the "/notifications" path, the only behaviour this list subclass
 * adds.
 */
package com.pritetec.RedirectActivities;

import com.pritetec.FragmentActivity.PlainListFrag;

/**
 * Lists the merchant's notifications.
 */
public class NotificationList extends PlainListFrag {

    @Override
    protected String onGetPath() {
        return "/notifications";
    }
}
