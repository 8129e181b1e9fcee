/*
 * Shows lucky campaign cards in a RecyclerView in one of two layouts chosen by mode, with null
 * list entries rendered as a progress-bar footer. The constructor works out a banner height from
 * the screen width. Each bind paints a random two-colour gradient behind the gift icon and loads
 * the thumbnail with Picasso when one exists. It then fills the title, date, session, chances,
 * status and record fields from the row map. Binding the last position fires the load-more
 * listener once until loading_status is cleared, and row clicks report the view, position and
 * mode.
 */
package com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetec.Helper.CustomTypefaceSpan;
import com.pritetec.Helper.FontManager;
import com.pritetec.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LuckyCampaignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    /**
     * Rows owned by the caller. Each map holds the keys below, and null entries become the loading
     * footer.
     */
    private ArrayList<HashMap<String, String>> lclList;

    private LuckyCampaignListAdapter.OnLoadMoreListener onLoadMoreListener;
    private LuckyCampaignListAdapter.onCampaignClick onCampaignClick;

    private Typeface typeface;

    /**
     * Each entry holds two hex colours separated by a comma: the start and end of one card
     * gradient.
     */
    private String[] pairColorList;

    /**
     * Set true when ScrollMore fires. This adapter never resets it, so the owner must set it false
     * after loading to allow the next page request.
     */
    public boolean loading_status = false;

    /**
     * Banner height in pixels, computed once in the constructor and shared by the gift icon and
     * the Picasso resize.
     */
    private double height;

    /**
     * 0 selects the normal campaign list layout and any other value selects the shake record
     * layout, both in the holder constructor and in the bind.
     */
    private int mode;

    private final String TAG_CAM_ID = "id";
    private final String TAG_LUCKY_TITLE = "title";
    private final String TAG_LUCKY_DATE_START = "date_start";
    private final String TAG_LUCKY_THUMBNAILS = "thumbnails";
    private final String TAG_CURRENT_SESSION = "current_session";
    private final String TAG_CURRENT_CHANCES = "current_chances";
    private final String TAG_NEXT_SESSION = "next_session";
    private final String TAG_NEXT_CHANCES = "next_chances";
    private final String TAG_DETAILS = "details";
    private final String TAG_CAMP_STATUS = "status";
    private final String TAG_TOTAL_SHAKE = "total_records";
    private final String TAG_DELIVERY_OPTIONS = "delivery_options";

    public void setOnLoadMoreListener(LuckyCampaignListAdapter.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onSetItemClickListener(LuckyCampaignListAdapter.onCampaignClick onCampaignClick){
        this.onCampaignClick = onCampaignClick;
    }

    public LuckyCampaignListAdapter(Context context, ArrayList<HashMap<String, String>> lclList, int mode){

        pairColorList = new String[]{
                "#fce38a,#f38181", "#f54ea2,#ff7676", "#17ead9,#6078ea", "#622774,#c53364", "#7117ea,#ea6060",
                "#42e695,#3bb2b8", "#f02fc2,#6094ea", "#65799b,#5e2563", "#184e68,#57ca85", "#5b247a,#1bcedf"
        };

        this.context = context;

        this.lclList = lclList;

        this.mode = mode;

        typeface = FontManager.getTypeface(context, "icofont.ttf");

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Usable card width is the screen width minus 20 px on each side; the Picasso resize width
        // subtracts the same 40 px.
        double width = displayMetrics.widthPixels - 20 - 20;

        // Scales the width to a 1200 by 630 aspect, so height = width × 630 / 1200. With a 1080 px
        // screen, width is 1040, 1200 / 1040 ≈ 1.1538 and height ≈ 546. Because width is a double,
        // the division does not truncate.
        height = 630 / (1200 / width);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Type 1 comes from getItemViewType for non-null entries; anything else gets the footer
        // layout.
        if(viewType == 1){

            view = LayoutInflater.from(context).inflate(R.layout.lucky_campaign_custom, parent, false);

            return new LuckyListHolder(view);

        }else{

            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);

            return new LoadingFooterHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int pos) {

        // Null for the footer position; it is only used inside the LuckyListHolder branch.
        HashMap<String, String> data = lclList.get(pos);

        if(holder instanceof LuckyListHolder){


            LuckyListHolder campaignHolder = (LuckyListHolder) holder;
            campaignHolder.textView_gift_icon.setHeight((int) Math.round(height));
            // A colour pair is drawn at random on every bind, so the same card can get a different
            // gradient each time it is rebound.
            Random random = new Random();
            // Splitting on the comma yields the two hex strings that Color.parseColor turns into
            // the gradient's start and end colours.
            String[] color_range = pairColorList[random.nextInt(pairColorList.length)].split(",");
            int[] colors = new int[]{Color.parseColor(color_range[0]), Color.parseColor(color_range[1])};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setCornerRadius(3.0f);
            campaignHolder.textView_gift_icon.setBackground(gradientDrawable);

            // The map must contain the thumbnails key. An empty or blank URL shows the gradient
            // gift icon instead of loading an image.
            if(data.get(TAG_LUCKY_THUMBNAILS).trim().isEmpty()){
                campaignHolder.textView_gift_icon.setVisibility(View.VISIBLE);
                campaignHolder.imageView_lucky_campaign_banner.setContentDescription("");

            }else{

                campaignHolder.textView_gift_icon.setVisibility(View.GONE);

                // Picasso resizes the image to the card width (screen width minus 40) by the
                // computed height and center-crops it, showing the placeholder until the image
                // arrives.
                Picasso.get()
                    .load(data.get(TAG_LUCKY_THUMBNAILS))
                    .resize(context.getResources().getDisplayMetrics().widthPixels - 40, (int) Math.round(height))
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .into(campaignHolder.imageView_lucky_campaign_banner);

                // The banner's content description carries the thumbnail URL, and is set to an
                // empty string when there is none.
                campaignHolder.imageView_lucky_campaign_banner.setContentDescription(data.get(TAG_LUCKY_THUMBNAILS));
            }

            // The calendar icon text from resources comes first, followed by a space and the start
            // date.
            CharSequence span = context.getResources().getString(R.string.fa_calendar_ico) + " " + data.get(TAG_LUCKY_DATE_START);

            SpannableString spanString = new SpannableString(span);

            // Both spans cover only index 0 to 1, so they assume the icon resource is a single
            // character. That character gets the icon font and 1.2× size, while the date keeps the
            // view's font.
            spanString.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new RelativeSizeSpan(1.2f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Mode 0 writes title and date into the normal-list views and other modes into the
            // shake record views; the holder constructor has already hidden the unused set. Title
            // views carry the campaign id, and date views carry the details text, as content
            // descriptions.
            if(mode == 0){

                /** Display campaign information */
                campaignHolder.textView_campaign_title.setText(data.get(TAG_LUCKY_TITLE));
                campaignHolder.textView_campaign_title.setContentDescription(data.get(TAG_CAM_ID));


                campaignHolder.textView_campaign_date.setText(spanString);
                campaignHolder.textView_campaign_date.setContentDescription(data.get(TAG_DETAILS));

            }else{

                /** Display campaign information */
                campaignHolder.textView_cam_title.setText(data.get(TAG_LUCKY_TITLE));
                campaignHolder.textView_cam_title.setContentDescription(data.get(TAG_CAM_ID));


                campaignHolder.textView_cam_date.setText(spanString);
                campaignHolder.textView_cam_date.setContentDescription(data.get(TAG_DETAILS));

            }

            // The session and chances keys are optional; when one is absent, its view keeps
            // whatever a recycled holder last showed. A value of "-" means no session and shows
            // the no_quantity string.
            if(data.containsKey(TAG_CURRENT_SESSION)){

                /** Display current session information */
                if( data.get(TAG_CURRENT_SESSION).equals("-")){
                    campaignHolder.textView_current_time.setText(context.getResources().getString(R.string.no_quantity));
                }else{
                    campaignHolder.textView_current_time.setText(data.get(TAG_CURRENT_SESSION));
                }
            }

            if(data.containsKey(TAG_NEXT_SESSION)){

                /** Display coming session information */
                if(data.get(TAG_NEXT_SESSION).equals("-")){
                    campaignHolder.textView_coming_time.setText(context.getResources().getString(R.string.no_quantity));
                }else{
                    campaignHolder.textView_coming_time.setText(data.get(TAG_NEXT_SESSION));
                }
            }

            // A "-" clears the indicator; otherwise the count gets a " chances" suffix, so "3"
            // becomes "3 chances".
            if(data.containsKey(TAG_CURRENT_CHANCES)){

                /** Display current session chances details */
                if(data.get(TAG_CURRENT_CHANCES).equals("-")){
                    campaignHolder.textView_chances_indicator.setText("");
                }else{
                    campaignHolder.textView_chances_indicator.setText(data.get(TAG_CURRENT_CHANCES) + " chances");
                }

            }

            if(data.containsKey(TAG_NEXT_CHANCES)){

                /** Display next session chances details */
                if(data.get(TAG_NEXT_CHANCES).equals("-")){
                    campaignHolder.textView_coming_indicator.setText("");
                }else{
                    campaignHolder.textView_coming_indicator.setText(data.get(TAG_NEXT_CHANCES) + " chances");
                }

            }

            // Status "2" hides the overlay. Status "4" shows it labelled Campaign Expired, and
            // every other value shows it labelled Campaign Ended.
            if(data.containsKey(TAG_CAMP_STATUS)){

                /** Display event has-finished state */
                if(data.get(TAG_CAMP_STATUS).equals("2")){
                    campaignHolder.layout_not_available.setVisibility(View.GONE);
                    campaignHolder.textView_not_available.setVisibility(View.GONE);
                }else{

                    if(data.get(TAG_CAMP_STATUS).equals("4")){
                        campaignHolder.textView_not_available.setText("Campaign Expired");
                    }else{
                        campaignHolder.textView_not_available.setText("Campaign Ended");
                    }

                    campaignHolder.layout_not_available.setVisibility(View.VISIBLE);
                    campaignHolder.textView_not_available.setVisibility(View.VISIBLE);
                }

            }

            // The record count goes into the shake record layout's indicator unchanged.
            if(data.containsKey(TAG_TOTAL_SHAKE)){

                campaignHolder.textView_record_indicator.setText(data.get(TAG_TOTAL_SHAKE));

            }

            // The delivery options string is stored as a tag on the normal-list title view in
            // every mode, so it stays attached to the row view.
            campaignHolder.textView_campaign_title.setTag(data.get(TAG_DELIVERY_OPTIONS));


        }

        // Fires when the last position is bound, for example position 19 of 20. loading_status
        // blocks further calls until the owner resets it.
        if(pos >= getItemCount() -1 && !loading_status && onLoadMoreListener != null){
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }


    }

    @Override
    public int getItemViewType(int position) {

        // Null entries mark the loading footer (type 0); all others are campaign cards (type 1).
        if(lclList.get(position) != null){
            return 1;
        }else{
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        return lclList.size();
    }

    class LuckyListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView_lucky_campaign_banner;

        /**
         * There are two title/date pairs: the textView_campaign_ views serve mode 0 and the
         * textView_cam_ views serve other modes.
         */
        TextView textView_campaign_title, textView_campaign_date, textView_current_time, textView_current_time_title,
                textView_chances_indicator, textView_coming_time, textView_coming_indicator, textView_gift_icon,
                textView_not_available, textView_cam_title, textView_cam_date;

        AppCompatTextView
                textView_record_indicator;

        RelativeLayout layout_not_available;

        LinearLayout layout_campaign_normal_list, layout_shake_record;

        LuckyListHolder(View view){

            super(view);

            textView_gift_icon = (TextView) view.findViewById(R.id.textView_gift_icon);

            textView_campaign_title = (TextView) view.findViewById(R.id.textView_campaign_title);
            textView_campaign_date = (TextView) view.findViewById(R.id.textView_campaign_date);
            textView_chances_indicator = (TextView) view.findViewById(R.id.textView_chances_indicator);

            textView_current_time_title = (TextView) view.findViewById(R.id.textView_current_time_title);
            textView_current_time = (TextView) view.findViewById(R.id.textView_current_time);

            imageView_lucky_campaign_banner = (ImageView) view.findViewById(R.id.imageView_lucky_campaign_banner);

            textView_coming_time = (TextView) view.findViewById(R.id.textView_coming_time);
            textView_coming_indicator = (TextView) view.findViewById(R.id.textView_coming_indicator);

            textView_not_available = (TextView) view.findViewById(R.id.textView_not_available);
            layout_not_available = (RelativeLayout) view.findViewById(R.id.layout_not_available);

            layout_campaign_normal_list = (LinearLayout) view.findViewById(R.id.layout_campaign_normal_list);
            layout_shake_record = (LinearLayout) view.findViewById(R.id.layout_shake_record);

            textView_cam_title = (TextView) view.findViewById(R.id.textView_cam_title);
            textView_cam_date = (TextView) view.findViewById(R.id.textView_cam_date);

            textView_record_indicator = (AppCompatTextView) view.findViewById(R.id.textView_record_indicator);

            /** Apply icon font */
            textView_gift_icon.setTypeface(typeface);

            // Which layout set is visible is fixed once per holder, because mode is only assigned
            // in the adapter constructor.
            if(mode == 0){
                layout_campaign_normal_list.setVisibility(View.VISIBLE);
                layout_shake_record.setVisibility(View.GONE);
            }else{
                layout_campaign_normal_list.setVisibility(View.GONE);
                layout_shake_record.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(onCampaignClick != null){
                // Passes the adapter's mode as the third argument. getAdapterPosition may return
                // RecyclerView.NO_POSITION (-1) during removal or rebinding.
                onCampaignClick.onItemClick(itemView, getAdapterPosition(), mode);
            }

        }

    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;

        LoadingFooterHolder(View view){

            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_loading);

        }

    }

    /**
     * Implemented by the owner to load the next page of campaigns.
     */
    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public interface onCampaignClick {

        void onItemClick(View view, int pos, int from);
    }

}
