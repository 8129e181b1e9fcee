/*
 * Shows one lucky-campaign prize won by the user and lets the winner either submit claim details
 * or mark the prize as redeemed. onCreate reads campaign and winner values from the intent extras,
 * fills the views, and uses redeem_state to decide whether the form stays editable ("0") or is
 * locked, and whether the redeem button appears ("2"). The claiming method picked in a bottom
 * dialog is held in the method TextView's content description as "1" or "2", which the confirm
 * click checks and sends. Two AsyncTasks post form-encoded data with an encrypted payload and the
 * device id; on a JSON status of "1" each sets RESULT_OK and finishes the activity.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.CustomTypefaceSpan;
import com.pritetec.Helper.ExtendedNumberPicker;
import com.pritetec.Helper.FontManager;
import com.pritetec.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.pritetec.Helper.ImageDialogViewHelper.Objects.Image;
import com.pritetec.Helper.MCrypt;
import com.pritetec.PublicClassCall.PostFailedDialog;
import com.pritetec.PublicClassCall.StatusBarCustom;
import com.pritetec.R;
import com.pritetec.RedirectActivities.IntentFragActivity;
import com.pritetec.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the page and both dialogs; onClick tells views apart by
 * reference, so every clickable view must be held in a field and registered before it can be
 * handled.
 */
public class RedeemPage extends AppCompatActivity implements View.OnClickListener {

    TableLayout layout_header_bar;
    TextView textView_back_action, textView_bar_title;
    Typeface typefaceFa, typefaceIco;
    ImageView imageView_more_menu;

    //ui cast
    ImageView imageView_campaign_logo;
    /**
     * Wraps the winner form; onCreate sets its alpha to 1.0 when editable and 0.5 when locked.
     */
    LinearLayout layout_enable_state;
    TextView textView_prize_title, textView_date_n_time, textView_campaign_title, textView_collect_method, textView_winner_details_header,
            textView_redeem_status, textView_redeem_status_title;
    EditText editText_name, editText_email, editText_phone, editText_address;
    AppCompatButton btn_confirm;
    Button btn_show_location, button_redeem_confirmation;

    //Get Bundle
    Bundle bundle;
    /**
     * Filled from extras; id goes into both request URLs, and image_url with prize_title forms the
     * one Image shown in the zoom dialog.
     */
    String id, image_url, campaign_name, full_date, prize_title;
    /**
     * redeem_method "0" means no claiming method chosen yet; delivery_options is a comma-separated
     * list of method codes that onCreate turns into picker labels.
     */
    String user_name, user_phone, user_email, user_address, redeem_method = "0", redeem_state = "1",
            delivery_options;

    //Intent
    public static final String INTENT_REDIRECT_MODE = "redirect_to_form_mode";
    //on use
    public static final String INTENT_CAM_ID = "intent_id";
    public static final String INTENT_CAM_IMAGE = "intent_image";
    public static final String INTENT_CAM_TITLE = "intent_title";
    public static final String INTENT_CAM_PRIZE_TITLE = "intent_prize_title";
    public static final String INTENT_CAM_DATE = "intent_date";
    public static final String INTENT_CAM_USER_NAME = "intent_user_name";
    public static final String INTENT_CAM_USER_PHONE = "intent_user_phone";
    public static final String INTENT_CAM_USER_EMAIL = "intent_user_email";
    public static final String INTENT_CAM_USER_ADDRESS = "intent_user_address";
    /**
     * The method and state extras are optional; when a bundle lacks either key, onCreate sets that
     * value to "0".
     */
    public static final String INTENT_CAM_REDEEM_METHOD = "intent_redeem_method";
    public static final String INTENT_CAM_REDEEM_STATUS = "intent_redeem_state";
    public static final String INTENT_CAM_REDEEM_OPTIONS = "intent_redeem_options";

    //parse instance
    PostFailedDialog pfDialog;

    //zoomable image
    List<Image> campaign_image_list;

    //Method Dialog
    ExtendedNumberPicker method_picker;
    /**
     * Picker labels in the order their codes appear in delivery_options, so a picker index is not
     * the method code itself.
     */
    String[] method_array;
    //Dialog Component
    Button button_ok;
    /**
     * Built once by onGenerateSelectDialog and shown again on each tap of the method field.
     */
    Dialog dialog_method;

    //Redeem dialog
    Button btn_redeem_prize;
    /**
     * Confirmation dialog for the final redeem; its layout_loading_post is the spinner that
     * RedeemPrizeTask toggles.
     */
    Dialog dialog_redeem;
    TextView button_imageView_close;
    /**
     * Only "lucky_list" shows layout_redeem_activity; any other mode hides it.
     */
    String redirect_mode = "lucky_list";

    //Loading
    ProgressBar progressBar_loading_post;

    //color custom window
    StatusBarCustom sbCustom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_page);

        //bundle receiver
        bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString(INTENT_CAM_ID);
            image_url = bundle.getString(INTENT_CAM_IMAGE);
            campaign_name = bundle.getString(INTENT_CAM_TITLE);
            full_date = bundle.getString(INTENT_CAM_DATE);
            prize_title = bundle.getString(INTENT_CAM_PRIZE_TITLE);
            user_name = bundle.getString(INTENT_CAM_USER_NAME);
            user_phone = bundle.getString(INTENT_CAM_USER_PHONE);
            user_email = bundle.getString(INTENT_CAM_USER_EMAIL);
            user_address = bundle.getString(INTENT_CAM_USER_ADDRESS);
            // A key that is present is taken as is; only an absent key falls back to "0", which
            // keeps the form editable and shows no chosen method.
            if (bundle.containsKey(INTENT_CAM_REDEEM_METHOD)) {
                redeem_method = bundle.getString(INTENT_CAM_REDEEM_METHOD);
            } else {
                redeem_method = "0";
            }
            if (bundle.containsKey(INTENT_CAM_REDEEM_STATUS)) {
                redeem_state = bundle.getString(INTENT_CAM_REDEEM_STATUS);
            } else {
                redeem_state = "0";
            }
            // Without the extra the field's "lucky_list" stays.
            redirect_mode = bundle.getString(INTENT_REDIRECT_MODE, redirect_mode);
            delivery_options = bundle.getString(INTENT_CAM_REDEEM_OPTIONS);
        }

        //ui cast
        layout_header_bar = findViewById(R.id.layout_header_bar);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        imageView_campaign_logo = findViewById(R.id.imageView_campaign_logo);
        textView_prize_title = findViewById(R.id.textView_prize_title);
        textView_date_n_time = findViewById(R.id.textView_date_n_time);
        textView_campaign_title = findViewById(R.id.textView_campaign_title);
        textView_winner_details_header = findViewById(R.id.textView_winner_details_header);
        layout_enable_state = findViewById(R.id.layout_enable_state);
        editText_name = findViewById(R.id.editText_name);
        editText_email = findViewById(R.id.editText_email);
        editText_phone = findViewById(R.id.editText_phone);
        editText_address = findViewById(R.id.editText_address);
        textView_collect_method = findViewById(R.id.textView_collect_method);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_show_location = findViewById(R.id.btn_show_location);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        // layout_redeem_activity is declared further down beside the redeem dialog fields but must
        // be cast here, before the visibility check just below reads it.
        layout_redeem_activity = findViewById(R.id.layout_redeem_activity);
        textView_redeem_status_title = findViewById(R.id.textView_redeem_status_title);
        textView_redeem_status = findViewById(R.id.textView_redeem_status);
        btn_redeem_prize = findViewById(R.id.btn_redeem_prize);

        if (redirect_mode.equals("lucky_list")) {
            layout_redeem_activity.setVisibility(View.VISIBLE);
        } else {
            layout_redeem_activity.setVisibility(View.GONE);
        }

        //zoomable image
        campaign_image_list = new ArrayList<>();

        // The list holds one image so the zoom dialog opened from the logo starts at index 0.
        Image image = new Image(prize_title, image_url, "");
        campaign_image_list.add(image);

        // Scales the download to the logo view's layout-param width and height, and centerInside
        // keeps the whole image visible within that box.
        Picasso.get()
                .load(image_url)
                .resize(imageView_campaign_logo.getLayoutParams().width, imageView_campaign_logo.getLayoutParams().height)
                .centerInside().into(imageView_campaign_logo);

        //set data
        textView_prize_title.setText(prize_title);
        // Both lines drop the value into a formatted string resource rather than showing it bare.
        textView_date_n_time.setText(String.format(getResources().getString(R.string.lucky_moment_with_value), full_date));
        textView_campaign_title.setText(String.format(getResources().getString(R.string.campaign_title_with_value), campaign_name));
        editText_name.setText(user_name);
        editText_email.setText(user_email);
        editText_phone.setText(user_phone);
        editText_address.setText(user_address);

        // Maps each code to a label and skips any other code; for example "1,2" gives {"Delivery",
        // "Self-Collect"} and "2" gives {"Self-Collect"}, where index 0 then means code 2.
        String[] split_array = delivery_options.split(",");

        List<String> select_array_list = new ArrayList<>();

        for (String get_prize_option : split_array) {
            if (get_prize_option.equals("1")) { //1 Delivery || 2 Self-Collection
                select_array_list.add("Delivery");
            } else if (get_prize_option.equals("2")) {
                select_array_list.add("Self-Collect");
            }
        }

        // Copies the labels into a presized array for setDisplayedValues on the picker.
        method_array = new String[select_array_list.size()];
        method_array = select_array_list.toArray(method_array);

        // The content description carries the method code that btn_confirm checks and sends; for
        // "0" the text is left as the layout sets it, and the confirm click then asks for a
        // method.
        textView_collect_method.setContentDescription(redeem_method);
        //0 = select method ; 1 = Delivery ; 2 = Self-Collect
        if (redeem_method.equals("1")) {
            textView_collect_method.setText("Delivery");
        } else if (redeem_method.equals("2")) {
            textView_collect_method.setText("Self-Collect");
        }

        sbCustom = new StatusBarCustom(this, Color.BLACK);
        layout_header_bar.setBackgroundColor(Color.BLACK);
        textView_bar_title.setText(getResources().getString(R.string.redeem_title));
        imageView_more_menu.setVisibility(View.INVISIBLE);

        // Icon fonts are loaded once here and reused by the spans below and by the redeem dialog's
        // close button.
        typefaceFa = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");
        textView_back_action.setTypeface(typefaceFa);

        // The first character of the combined text is an icon glyph; spans over index 0 to 1 give
        // only that character the icon font and 1.3 times the size, while the title after the two
        // spaces keeps the normal font.
        SpannableString get_display_string = new SpannableString(getResources().getString(R.string.fa_user_in_lucky_camp) + "  " + getResources().getString(R.string.winner_details_title));
        get_display_string.setSpan(new CustomTypefaceSpan("", typefaceFa), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        get_display_string.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_winner_details_header.setText(get_display_string);

        //show on map
        SpannableString get_show_map_string = new SpannableString(getResources().getString(R.string.fa_location_pin_ico) + " " + getResources().getString(R.string.collect_prize_location_text));
        // Same single-glyph pattern, with only the icon typeface on the first character.
        get_show_map_string.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_show_location.setText(get_show_map_string);

        //claiming state
        SpannableString get_state_string = new SpannableString(getResources().getString(R.string.fa_info_circle_ico) + " " + getResources().getString(R.string.redeem_status_title));
        get_state_string.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_redeem_status_title.setText(get_state_string);

        // If the drawable cannot be loaded, the button keeps its default background and text color
        // but still gets its label and enabled state below.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.border_slight_radius);

        // State "0" is the only editable case; every other value locks the form. For example "1"
        // locks with the redeem button hidden, "2" locks with it shown, and "3" locks with it
        // hidden.
        if (redeem_state.equals("0")) {
            btn_confirm.setText(getResources().getString(R.string.confirm_text));
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.green_49A669), PorterDuff.Mode.SRC_IN));
                btn_confirm.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                btn_confirm.setBackgroundDrawable(drawable);
            }
            btn_redeem_prize.setVisibility(View.GONE);
            btn_confirm.setEnabled(true);
            editText_name.setEnabled(true);
            editText_phone.setEnabled(true);
            editText_email.setEnabled(true);
            editText_address.setEnabled(true);
            textView_collect_method.setEnabled(true);
            textView_collect_method.setTextColor(ContextCompat.getColor(this, R.color.edit_text_input_grey));
            layout_enable_state.setAlpha(1.0f);
        } else {
            btn_confirm.setText(getResources().getString(R.string.confirmed_text));
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.line_grey), PorterDuff.Mode.SRC_IN));
                btn_confirm.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_color));
                btn_confirm.setBackgroundDrawable(drawable);
            }
            btn_confirm.setEnabled(false);
            editText_name.setEnabled(false);
            editText_phone.setEnabled(false);
            editText_email.setEnabled(false);
            editText_address.setEnabled(false);
            textView_collect_method.setEnabled(false);
            textView_collect_method.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_color));
            layout_enable_state.setAlpha(0.5f);

            if (redeem_state.equals("2")) {
                btn_redeem_prize.setVisibility(View.VISIBLE);
            } else {
                btn_redeem_prize.setVisibility(View.GONE);
            }
        }

        // Status text per state: "0" incomplete, "1" completed, "2" pending, and any other value
        // shows the delivery-request-sent text.
        switch (redeem_state) {
            case "0":
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string), getResources().getString(R.string.details_incomplete_state)));
                break;
            case "1":
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string), getResources().getString(R.string.completed_redeem_state)));
                break;
            case "2":
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string), getResources().getString(R.string.pending_redeem_state)));
                break;
            default:
                textView_redeem_status.setText(String.format(getResources().getString(R.string.state_string), getResources().getString(R.string.delivery_request_sent_state)));
                break;
        }

        // Order matters: the method dialog needs method_array filled above, and the redeem dialog
        // applies typefaceIco loaded above.
        onGenerateSelectDialog();
        onSetRedeemDialog();

        // Listeners are set last, once every field they compare against in onClick has been
        // assigned.
        pfDialog = new PostFailedDialog(this);
        imageView_campaign_logo.setOnClickListener(this);
        textView_collect_method.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        btn_show_location.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_redeem_prize.setOnClickListener(this);

    } //end of onCreate

    //Method Dialog
    void onGenerateSelectDialog() {
        // Builds a full-width dialog that slides in at the bottom; requestWindowFeature has to run
        // before setContentView, and the transparent window background lets the layout draw its
        // own shape.
        dialog_method = new Dialog(this);
        dialog_method.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_method.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_method.getWindow().getAttributes().windowAnimations = R.style.DialogShow;
        dialog_method.getWindow().setGravity(Gravity.BOTTOM);
        dialog_method.setContentView(R.layout.dialog_select_method);
        dialog_method.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //dialog components
        method_picker = dialog_method.findViewById(R.id.method_picker);
        button_ok = dialog_method.findViewById(R.id.button_ok);

        //dialog component
        method_picker.setMinValue(0);
        // The picker range runs from 0 to the last label, so each value indexes method_array
        // directly; with two options the range is 0 to 1.
        method_picker.setMaxValue(method_array.length - 1);
        method_picker.setDisplayedValues(method_array);

        //listener
        button_ok.setOnClickListener(this);
    }

    //Dialog
    void onSetPositionLevel(int index) {
        // Shows the label at the picker index, then reads the code back from that label, not from
        // the index, because label order follows delivery_options. For example with options "2",
        // index 0 shows "Self-Collect" and stores "2".
        textView_collect_method.setText(method_array[index]);

        if (textView_collect_method.getText().toString().equals("Delivery")) { //to know dialog which option we choose
            textView_collect_method.setContentDescription("1");
        } else {
            textView_collect_method.setContentDescription("2");
        }

        // Switches the field from its placeholder look to the input text color and a 16sp size
        // once a method is chosen.
        textView_collect_method.setTextColor(ContextCompat.getColor(this, R.color.edit_text_input_grey));
        textView_collect_method.setTextSize(16.0f);
    }

    //Redeem Dialog
    LinearLayout layout_loading_post, layout_redeem_activity;

    /**
     * Builds a centered full-width confirmation dialog; its views are cached in fields so onClick
     * can match them and RedeemPrizeTask can show its spinner.
     */
    void onSetRedeemDialog() {
        dialog_redeem = new Dialog(this);
        dialog_redeem.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_redeem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_redeem.getWindow().getAttributes().windowAnimations = R.style.DialogShow;
        dialog_redeem.getWindow().setGravity(Gravity.CENTER);
        dialog_redeem.setContentView(R.layout.dialog_redeem_confirmation);
        dialog_redeem.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //components
        button_imageView_close = dialog_redeem.findViewById(R.id.button_imageView_close);
        button_redeem_confirmation = dialog_redeem.findViewById(R.id.button_redeem_confirmation);
        layout_loading_post = dialog_redeem.findViewById(R.id.layout_loading_post);

        //font
        button_imageView_close.setTypeface(typefaceIco);

        button_imageView_close.setOnClickListener(this);

        //listener
        button_redeem_confirmation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one registered view by reference; a view that is not listed here is
        // ignored.
        if (v == textView_back_action) {
            finish();
        } else if (v == textView_collect_method) {
            dialog_method.show();
        } else if (v == button_ok) {
            // Turns the picker position into a label and method code, then closes the dialog.
            onSetPositionLevel(method_picker.getValue());
            dialog_method.dismiss();
        } else if (v == btn_show_location) {
            // Opens the location screen by passing data_type "location_intent" to
            // IntentFragActivity.
            Intent intent = new Intent(this, IntentFragActivity.class);
            intent.putExtra("data_type", "location_intent");
            startActivity(intent);
        } else if (v == imageView_campaign_logo) {
            // Opens the zoom viewer on the single campaign image at position 0.
            new ImageDialogViewHelper(this, campaign_image_list, 0).show();
        } else if (v == btn_confirm) {
            //submit process
            if (textView_collect_method.getContentDescription() == null || textView_collect_method.getContentDescription().toString().equals("0")) {
                Toast.makeText(this, "Please fill-in the prize claiming method", Toast.LENGTH_SHORT).show();
            } else if (editText_address.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Please fill in the address", Toast.LENGTH_SHORT).show();
            } else {

                if (CheckNetworkStatus.isNetworkAvailable(RedeemPage.this)) {
                    // Argument order is URL, name, email, phone, address, method code;
                    // ConfirmRedeemTask reads strings[1] to strings[5] in exactly this order, so
                    // both sides must change together.
                    new ConfirmRedeemTask().execute("https://www.merchant-portal.example/customer/native_api/v1/merchant/" +
                            UniversalVariable.company_id + "/winner/" + id + "/redeem",
                            editText_name.getText().toString().trim(),
                            editText_email.getText().toString().trim(),
                            editText_phone.getText().toString().trim(),
                            editText_address.getText().toString().trim(),
                            textView_collect_method.getContentDescription().toString() //1 or 2
                    );
                } else {
                    // With no network nothing is sent, and the failure dialog is shown with code
                    // 1; the tasks use code 0 after a request error.
                    pfDialog.onSetDialogMsgNTitle(1);
                }

            }
        } else if (v == btn_redeem_prize) { //pop out confirmation dialog
            // This button is visible only when redeem_state is "2".
            dialog_redeem.show();
        } else if (v == button_imageView_close) {
            dialog_redeem.dismiss();
        } else if (v == button_redeem_confirmation) {
            if (CheckNetworkStatus.isNetworkAvailable(RedeemPage.this)) {
                // The redeem call takes only the URL, built from the company id and winner id; the
                // body is built inside the task.
                new RedeemPrizeTask().execute("https://www.merchant-portal.example/customer/native_api/v1/merchant/" +
                        UniversalVariable.company_id + "/winner/" + id + "/redeem_prizes");
            } else {
                pfDialog.onSetDialogMsgNTitle(1);
            }
        }
    }

    //Asyn

    private class RedeemPrizeTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread before the request, showing the spinner inside the redeem
         * dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout_loading_post.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Encrypts a fixed payload and hex-encodes the bytes; both tasks send the same
                // value under the key payload.
                MCrypt mcrypt = new MCrypt();
                String encrypted_user_id = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER"));

                // Form body takes the shape payload=<hex>&device_id=<id>, with each key and value
                // URL-encoded as UTF-8.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted_user_id, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                String text = "";
                BufferedReader reader = null;

                // Send data
                URL url = new URL(strings[0]);
                // Both connect and read time out after UniversalVariable.second_15, and
                // setDoOutput makes an HTTP connection send the body as a POST.
                URLConnection conn = url.openConnection();
                // Connecting and reading each time out after 15 seconds. A timeout ends
                // up in the catch block.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);

                conn.setDoOutput(true);

                // getOutputStream opens the connection; the body is already URL-encoded, so it is
                // plain ASCII whatever the writer's default charset.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response
                InputStream in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                wr.close();
                reader.close();

                text = sb.toString();

                // A literal "null" reply is treated as empty, so onPostExecute shows the
                // data_empty toast.
                if (text.equals("null")) {
                    text = "";
                }

                return text;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) { //string json type
            super.onPostExecute(s);

            layout_loading_post.setVisibility(View.GONE);
            Log.i("official_redeem", s);

            if (s.trim().isEmpty()) {
                Toast.makeText(RedeemPage.this, RedeemPage.this.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (s.startsWith("Exception")) {
                pfDialog.onSetDialogMsgNTitle(0);
            } else {
                try {
                    JSONObject obj = new JSONObject(s);

                    // Only status "1" counts as success; the dialog is dismissed before finish,
                    // and RESULT_OK with an empty intent tells the starting activity that the
                    // redeem went through.
                    if (obj.getString("status").equals("1")) {
                        Toast.makeText(RedeemPage.this, "Redeem status have been updated to redeem successfully", Toast.LENGTH_SHORT).show();
                        dialog_redeem.dismiss();
                        Intent intent = new Intent();
                        RedeemPage.this.setResult(Activity.RESULT_OK, intent);
                        RedeemPage.this.finish();
                    } else {
                        Toast.makeText(RedeemPage.this, RedeemPage.this.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RedeemPage.this, RedeemPage.this.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class ConfirmRedeemTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, showing the page's own progress bar
            // rather than the redeem dialog's spinner.
            progressBar_loading_post.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();
                String encrypted_user_id = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER"));

                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted_user_id, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                // Appends the winner fields from strings[1] to strings[5] after payload and
                // device_id, so the body reads payload, device_id, name, email, phone, address,
                // method.
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                data += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(strings[4], "UTF-8");
                data += "&" + URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(strings[5], "UTF-8");

                String text = "";
                BufferedReader reader = null;

                // Send data
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                // Same 15-second connect and read limits as RedeemPrizeTask.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);

                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response
                InputStream in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                wr.close();
                reader.close();

                text = sb.toString();

                // As in RedeemPrizeTask, a literal "null" reply becomes empty.
                if (text.equals("null")) {
                    text = "";
                }

                return text;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) { //string json type
            super.onPostExecute(s);

            // Hides the progress bar before choosing among an empty reply, a request error and a
            // JSON reply.
            progressBar_loading_post.setVisibility(View.GONE);
            Log.i("shake_string", s);

            if (s.trim().isEmpty()) {
                Toast.makeText(RedeemPage.this, RedeemPage.this.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (s.startsWith("Exception")) {
                pfDialog.onSetDialogMsgNTitle(0);
            } else {
                try {
                    JSONObject obj = new JSONObject(s);

                    if (obj.getString("status").equals("1")) {
                        // The toast shows the server's own data text; if status is "1" but data is
                        // missing, getString throws, the catch shows data_exception and the page
                        // stays open.
                        Toast.makeText(RedeemPage.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        RedeemPage.this.setResult(Activity.RESULT_OK, intent);
                        RedeemPage.this.finish();
                    } else {
                        Toast.makeText(RedeemPage.this, RedeemPage.this.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RedeemPage.this, RedeemPage.this.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
