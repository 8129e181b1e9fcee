/*
 * Hosts a single fragment chosen by the launching Intent. onCreate reads a type string from the
 * extras, copies the extras that type needs into fields, sets the status bar colour, and then
 * places one matching fragment into the layout_fragment container. The extras parsing and the
 * fragment placement both switch on the same data_type value, so the fields filled by the first
 * switch are the only link to the second. Each fragment is added under its own tag, and some types
 * also get a fresh argument Bundle built from those fields.
 */
package com.pritetec.RedirectActivities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.pritetec.FragmentActivity.FragmentLocate;
import com.pritetec.FragmentActivity.TimelineFrag;
import com.pritetec.MainActivity;
import com.pritetec.PublicClassCall.StatusBarCustom;
import com.pritetec.R;
import com.pritetec.RedirectActivities.LuckyCampaign.FragShakeList;
import com.pritetec.RedirectActivities.LuckyCampaign.LuckyCampaignList;

public class IntentFragActivity extends AppCompatActivity {

    /**
     * The manager and transaction are only used inside onCreate. The transaction is begun once and
     * committed by whichever case runs, so at most one fragment is placed.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;
    /**
     * Only branch_id_value starts as the empty string; the other strings start as null, and the
     * placement switch tests several of them for null to decide whether to pass arguments.
     */
    String query_from_intent, data_type,cam_id,cam_title,record_mode_title,color_string,branch_id_value = "";
    /**
     * Both ints start at 0. bundle.getInt also returns 0 for an absent key, so 0 means no mode was
     * given, and 1 is the only mode value acted on below.
     */
    int list_mode, contact_us_intent_mode = 0;
    StatusBarCustom sbCustom;

    //Tag untuk fragment yang di append ke activity ini
    public static final String TAG_FRAG_SEARCH_PRO = "frag_search_product";
    public static final String TAG_FRAG_RECORD = "frag_record";
    public static final String TAG_FRAG_TIMELINE = "frag_timeline";
    public static final String TAG_FRAG_LOCATION = "frag_location";
    public static final String TAG_FRAG_NOTIFICATION = "frag_notification";
    public static final String TAG_FRAG_NEWS_LIST = "frag_latest_news_list";
    public static final String TAG_FRAG_LUCKY_CAM_LIST = "lucky_frag";
    /**
     * TYPE_FRAG_SHAKE_RECORD also opens a LuckyCampaignList, so this tag, not the class, tells
     * that instance apart from the plain list tagged lucky_frag.
     */
    public static final String TAG_FRAG_LUCKY_CAM_RECORDS_LIST = "shake_frag";
    public static final String TAG_FRAG_USER_RECORDS_LIST = "shake_list_frag";
    public static final String TAG_FRAG_CONTACT_US = "frag_contact_us";

    //Tipe data dari intent, menentukan fragment yang ditampilkan
    public static final String TYPE_SEARCH_PRO = "search_pro_intent";
    public static final String TYPE_RECORD_LIST = "record_list_intent";
    public static final String TYPE_TIMELINE = "timeline_intent";
    public static final String TYPE_LOCATION = "location_intent";
    public static final String TYPE_NOTIFICATION = "notification_intent";
    public static final String TYPE_LATEST_NEWS = "latest_news_intent";
    public static final String TYPE_FRAG_CAM_LIST = "shake_cam_list";
    public static final String TYPE_FRAG_SHAKE_RECORD = "shake_record";
    public static final String TYPE_USER_SHAKE_RECORD_LIST = "user_shake_record";
    public static final String TYPE_USER_CONTACT_US = "contact_us";

    //Key Intent untuk data suatu campaign
    public static final String INTENT_CAM_ID_FOR_SHAKE_RECORD = "intent_shake_record";
    public static final String INTENT_CAM_TITLE_FOR_SHAKE_RECORD = "intent_cam_title_for_record_list";
    public static final String INTENT_DATA_TYPE = "data_type";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every fragment below is placed into R.id.layout_fragment, so this layout must contain
        // that container. Placing replaces the fragment a recreated activity gets back, so the
        // screen never holds two.
        setContentView(R.layout.layout_load_frag);

        // getExtras is null when the Intent carries no extras. In that case every field keeps its
        // initial value and data_type stays null, which leads to the default campaign list at the
        // end.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            data_type = bundle.getString(INTENT_DATA_TYPE);
            if (data_type != null){
                // The first pass copies only the extras the chosen type uses. The timeline,
                // notification, news and both campaign-list types have no case here because they
                // need none.
                switch (data_type){
                    case TYPE_SEARCH_PRO:
                        query_from_intent = bundle.getString("intent_query");
                        break;
                    case TYPE_RECORD_LIST:
                        list_mode = bundle.getInt("record_list");
                        record_mode_title = bundle.getString("record_title");
                        break;
                    case TYPE_USER_SHAKE_RECORD_LIST:
                        cam_id = bundle.getString(INTENT_CAM_ID_FOR_SHAKE_RECORD);
                        cam_title = bundle.getString(INTENT_CAM_TITLE_FOR_SHAKE_RECORD);
                        break;
                    case TYPE_LOCATION:
                        // This is stored in the contact-us field even though it is the location
                        // type. It is 0 when the key is absent, and only 1 later causes arguments
                        // to be passed.
                        contact_us_intent_mode = bundle.getInt("intent_mode");
                        break;
                    case TYPE_USER_CONTACT_US:
                        // The branch id is read only in mode 1. For example, intent_mode 1 with
                        // branch_id_intent "B7" sets the mode to 1 and the id to "B7". Mode 0 or 2
                        // leaves the id as the empty string, so no arguments are built later.
                        if (bundle.getInt("intent_mode") == 1){
                            contact_us_intent_mode = bundle.getInt("intent_mode");
                            branch_id_value = bundle.getString("branch_id_intent");
                        }
                        break;
                }
            }

            // This is read for every type, so any caller may tint the status bar. It is also
            // forwarded to FragShakeList.
            if (bundle.containsKey("color_intent")){
                color_string = bundle.getString("color_intent");
            }

        }

        //Init Status bar custom color
        if (MainActivity.theme_color != null){
            sbCustom = new StatusBarCustom(IntentFragActivity.this);
        }else if (color_string != null){
            if (!color_string.trim().isEmpty()){
                sbCustom = new StatusBarCustom(IntentFragActivity.this, color_string);
            }
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // This argument Bundle is used only by the search and record-list cases.
        Bundle bundle2 = new Bundle();

        if (data_type != null) {
            switch (data_type) {
                case TYPE_SEARCH_PRO:
                    SearchProducts searchProducts = new SearchProducts();

                    // Without a query the fragment gets no arguments at all, so its getArguments
                    // returns null rather than an empty bundle.
                    if (query_from_intent != null){
                        bundle2.putString("intent_query",query_from_intent);
                        searchProducts.setArguments(bundle2);
                    }

                    fragmentTransaction
                            .replace(R.id.layout_fragment,searchProducts, TAG_FRAG_SEARCH_PRO)
                            .commit();

                    // commit schedules the transaction rather than running it, so the hint reaches
                    // the fragment object before it is attached. Every case below repeats this
                    // order.
                    searchProducts.setUserVisibleHint(true);
                    break;

                case TYPE_RECORD_LIST:
                    // Both values are put even when they are absent from the Intent; list_mode is
                    // then 0 and the title is null.
                    bundle2.putInt("record_list", list_mode);
                    bundle2.putString("record_title", record_mode_title);

                    RecordGetListPage recordGetListPage = new RecordGetListPage();
                    recordGetListPage.setArguments(bundle2);

                    fragmentTransaction
                            .replace(R.id.layout_fragment, recordGetListPage, TAG_FRAG_RECORD)
                            .commit();

                    recordGetListPage.setUserVisibleHint(true);
                    break;

                case TYPE_TIMELINE:
                    TimelineFrag timelineFrag = new TimelineFrag();

                    fragmentTransaction.replace(R.id.layout_fragment, timelineFrag, TAG_FRAG_TIMELINE)
                            .commit();

                    timelineFrag.setUserVisibleHint(true);
                    break;

                case TYPE_LOCATION:
                    FragmentLocate locate = new FragmentLocate();
                    // Only mode 1 is forwarded. Otherwise FragmentLocate gets no arguments.
                    if (contact_us_intent_mode == 1){
                        Bundle bundleLocation = new Bundle();
                        bundleLocation.putInt("intent_mode", contact_us_intent_mode);
                        locate.setArguments(bundleLocation);
                    }
                    fragmentTransaction.replace(R.id.layout_fragment, locate,TAG_FRAG_LOCATION)
                            .commit();

                    locate.setUserVisibleHint(true);
                    break;

                case TYPE_NOTIFICATION:
                    NotificationList notificationList = new NotificationList();

                    fragmentTransaction.replace(R.id.layout_fragment, notificationList,TAG_FRAG_NOTIFICATION)
                            .commit();

                    notificationList.setUserVisibleHint(true);
                    break;

                case TYPE_LATEST_NEWS:
                    NativeNewsList nativeNewsList = new NativeNewsList();

                    fragmentTransaction.replace(R.id.layout_fragment, nativeNewsList,TAG_FRAG_NEWS_LIST)
                            .commit();

                    nativeNewsList.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_CAM_LIST:
                    LuckyCampaignList luckyCampaignList = new LuckyCampaignList();

                    fragmentTransaction.replace(R.id.layout_fragment, luckyCampaignList,TAG_FRAG_LUCKY_CAM_LIST)
                            .commit();

                    luckyCampaignList.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_SHAKE_RECORD:
                    LuckyCampaignList shakeRecordCampaignList = new LuckyCampaignList();

                    Bundle bundleShakeRecord = new Bundle();

                    // This is the same class as the plain campaign list. This argument and the
                    // separate tag are what switch it to its shake-record mode.
                    bundleShakeRecord.putString("intent_shake_mode","shake_record");
                    shakeRecordCampaignList.setArguments(bundleShakeRecord);

                    fragmentTransaction.replace(R.id.layout_fragment, shakeRecordCampaignList,TAG_FRAG_LUCKY_CAM_RECORDS_LIST)
                            .commit();

                    shakeRecordCampaignList.setUserVisibleHint(true);
                    break;

                case TYPE_USER_SHAKE_RECORD_LIST:
                    FragShakeList fragShakeList = new FragShakeList();

                    Bundle bundleRecord = new Bundle();
                    bundleRecord.putString("intent_shake",cam_id);
                    bundleRecord.putString("intent_record_cam_title",cam_title);
                    // color_string is null here when no color_intent extra was sent, and the null
                    // is stored under theme_color.
                    bundleRecord.putString("theme_color",color_string);

                    fragShakeList.setArguments(bundleRecord);

                    fragmentTransaction.replace(R.id.layout_fragment, fragShakeList,TAG_FRAG_USER_RECORDS_LIST)
                            .commit();

                    fragShakeList.setUserVisibleHint(true);
                    break;

                case TYPE_USER_CONTACT_US:
                    ContactUsNative contactUsNative = new ContactUsNative();

                    // The null test covers a mode-1 Intent that lacks branch_id_intent. The mode
                    // is written as the constant 1 because only mode 1 sets branch_id_value.
                    if (branch_id_value != null && !branch_id_value.trim().isEmpty()){
                        Bundle bundleContactUs = new Bundle();
                        bundleContactUs.putString("branch_id_intent",branch_id_value);
                        bundleContactUs.putInt("intent_mode", 1);
                        contactUsNative.setArguments(bundleContactUs);
                    }

                    fragmentTransaction.replace(R.id.layout_fragment, contactUsNative,TAG_FRAG_CONTACT_US)
                            .commit();

                    contactUsNative.setUserVisibleHint(true);

                    break;
                // An unrecognised data_type adds no fragment, so the container stays empty.
                default:
                    break;
            }
        } else {
            // This is reached when there were no extras or no data_type. It shows the same
            // fragment and tag as TYPE_FRAG_CAM_LIST, without arguments.
            LuckyCampaignList defaultCampaignList = new LuckyCampaignList();
            fragmentTransaction.replace(R.id.layout_fragment, defaultCampaignList,TAG_FRAG_LUCKY_CAM_LIST)
                    .commit();

            defaultCampaignList.setUserVisibleHint(true);
        }

    }
}
