/*
 * Runs a shake-to-play draw for one campaign. Once the page is both seen and created, it loads the
 * chances left in the current session, and the play button then arms shaking. An accelerometer
 * listener, registered from onResume to onPause, turns each strong, debounced shake into one
 * CampaignTask post while armed. The reply updates the chances and fills both the inline result
 * layout and a reused dialog. isShaking, prac_chances and remained_chances are shared by the
 * listener, the click handler and the task, and the winner fields carry a won prize from the task
 * to the claim button.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.PostRequest;
import com.pritetec.R;
import com.pritetec.UniversalVariable;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campaign tab of LuckyCampAllEvents. It shows the campaign and the chances left in the
 * current session, and plays the shake game: the play button starts shaking mode, and each shake
 * of the phone while shaking posts one try. The result shows in layout_shake_result and in the
 * result dialog, whose "Claim Prize" button opens RedeemPage for a won prize.
 */
public class FragCampaign extends Fragment implements View.OnClickListener
{
    //Track visibility and view creation, so the chances load the first time the page is seen.
    private boolean mUserSeen = false;
    /**
     * Both flags must be true before the chances load; onDestroyView clears both.
     */
    private boolean mViewCreated = false;

    Context context;

    //Read by LuckyCampAllEvents.
    Button button_play_lucky_draw;
    /**
     * isShaking is true only from a play press (or shake again with chances left) until the next
     * shake that posts, or a failed try.
     */
    boolean isShaking = false, isFirstSeen = true;
    Dialog dialog;
    LinearLayout layout_shake_phone, layout_shake_result;
    // "-" while no session runs; prac_chances is its number (0 for "-").
    String remained_chances = "-";
    /**
     * The play button and the listener test this number, while onClick tests remained_chances for
     * "-".
     */
    int prac_chances = 0;

    ImageView imageView_campaign_pic;
    TextView textView_campaign_title, textView_campaign_date, textView_campaign_desc, textView_campaign_session,
            textView_campaign_chances, textView_shake_message, textView_dialog_message;
    Button button_claim_prize, button_shake_again;

    /**
     * lc_id starts as "" so campaignUrl can build a string before the arguments are read.
     */
    String lc_id = "", lc_title, lc_date, delivery_list = "";
    // The won prize, kept for the "Claim Prize" button.
    String winner_id, prize_title, prize_image, prize_date;

    /**
     * May stay null when the hosting screen sets no callback; the play button checks for that.
     */
    onSwitchTab switchTab;

    SensorManager sensorManager;
    /**
     * 0 means no shake yet, which the listener lets through without the one-second gap.
     */
    long lastShakeTime = 0;

    //Set before the fragment is attached, so it is only kept here.
    public void onSetSwitchAction(onSwitchTab switchTab)
    {
        this.switchTab = switchTab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first visible hint sets mUserSeen, so the chances load once per created view,
        // not on every return to the tab.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflation, the dialog and the sensor manager below all use the context stored in
        // onAttach.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_frag_campaign, container, false);

        imageView_campaign_pic = (ImageView)v.findViewById(R.id.imageView_campaign_pic);
        textView_campaign_title = (TextView)v.findViewById(R.id.textView_campaign_title);
        textView_campaign_date = (TextView)v.findViewById(R.id.textView_campaign_date);
        textView_campaign_desc = (TextView)v.findViewById(R.id.textView_campaign_desc);
        textView_campaign_session = (TextView)v.findViewById(R.id.textView_campaign_session);
        textView_campaign_chances = (TextView)v.findViewById(R.id.textView_campaign_chances);
        button_play_lucky_draw = (Button)v.findViewById(R.id.button_play_lucky_draw);
        layout_shake_phone = (LinearLayout)v.findViewById(R.id.layout_shake_phone);
        layout_shake_result = (LinearLayout)v.findViewById(R.id.layout_shake_result);
        textView_shake_message = (TextView)v.findViewById(R.id.textView_shake_message);

        //The result dialog is built once and reused for every shake.
        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogShow;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_shake_result);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only its buttons close it, so shaking always resumes through button_shake_again.
        dialog.setCancelable(false);

        // These views live in the dialog's layout, so they are found through the dialog, not the
        // fragment view.
        textView_dialog_message = (TextView)dialog.findViewById(R.id.textView_dialog_message);
        button_claim_prize = (Button)dialog.findViewById(R.id.button_claim_prize);
        button_shake_again = (Button)dialog.findViewById(R.id.button_shake_again);

        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        button_play_lucky_draw.setOnClickListener(this);
        button_claim_prize.setOnClickListener(this);
        button_shake_again.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            lc_id = getArguments().getString("lc_id");
            lc_title = getArguments().getString("lc_details_title");
            lc_date = getArguments().getString("lc_details_date");
            // RedeemPage splits this list, so it must not be null.
            delivery_list = getArguments().getString("delivery_list_intent", "");

            String pic = getArguments().getString("lc_details_pic");
            // Picasso refuses an empty path, so a blank picture keeps the placeholder.
            if (pic != null && !pic.trim().isEmpty()) Picasso.get().load(pic).placeholder(R.drawable.image_placeholder).into(imageView_campaign_pic);
            else imageView_campaign_pic.setImageResource(R.drawable.image_placeholder);

            // The title is also sent to RedeemPage as the campaign title when a prize is claimed.
            textView_campaign_title.setText(lc_title);
            textView_campaign_date.setText(lc_date);
            textView_campaign_desc.setText(getArguments().getString("lc_details_desc"));

            String color = getArguments().getString("all_frag_color");
            // A blank or missing colour falls back to UniversalVariable.default_color; otherwise a
            // string such as "#FF5722" is parsed.
            button_play_lucky_draw.setBackgroundColor((color != null && !color.trim().isEmpty()) ? Color.parseColor(color) : UniversalVariable.default_color);
        }

        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The dialog belongs to the activity window, so it is closed here instead of being left
        // showing over a destroyed view.
        if (dialog.isShowing()) dialog.dismiss();
        // Both reset, so a recreated view reloads the chances only after a new visible hint.
        mViewCreated = mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            // false makes the task read the reply as session and chances, not as a shake result.
            if (CheckNetworkStatus.isNetworkAvailable(context)) new CampaignTask(false).execute(campaignUrl("/chances"));
            else Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    String campaignUrl(String path)
    {
        // Example: path "/shake" with lc_id "7" ends the URL in "/shake_campaign/7/shake", after
        // the company_id segment.
        return "https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + lc_id + path;
    }

    //Listen for shakes only while the page is resumed.
    @Override
    public void onResume()
    {
        super.onResume();
        // Devices without an accelerometer get null here; the listener is then never registered
        // and shaking mode never posts.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering with only the listener removes it from every sensor, so no shake can post
        // while the page is paused.
        sensorManager.unregisterListener(shakeListener);
    }

    /**
     * A shake is a reading above 2.7 g, at most one per second (elapsedRealtime). Each shake
     * while shaking with chances left stops shaking and posts one try.
     */
    SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // Dividing the magnitude by standard gravity gives g units: at rest about 9.81 reads
            // 1.0, while a reading of (20, 20, 10) gives sqrt(900) = 30, about 3.06 g, which
            // counts.
            double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            if (gForce <= 2.7) return;

            long now = SystemClock.elapsedRealtime();
            // lastShakeTime is updated for every strong reading, even when not shaking, so any
            // strong movement restarts the gap; shakes at 5000 ms and 5600 ms count once.
            if (lastShakeTime > 0 && now - lastShakeTime < 1000) return;
            lastShakeTime = now;

            // isShaking stays false until the play button arms it, and prac_chances above 0 stops
            // posts after the last chance.
            if (isShaking && prac_chances > 0)
            {
                // Without a connection isShaking stays true, so the next shake tries again.
                if (CheckNetworkStatus.isNetworkAvailable(context))
                {
                    // Cleared before posting, so further shakes while the request is in flight
                    // cannot post a second try.
                    isShaking = false;
                    new CampaignTask(true).execute(campaignUrl("/shake"));
                }
                else Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    @Override
    public void onClick(View v)
    {
        if (v == button_play_lucky_draw)
        {
            // It stays "-" until a chances reply stores another value, because onSetChances keeps
            // the raw text.
            if (remained_chances.equals("-"))
            {
                //No session runs now: send the user to the game sessions tab.
                Toast.makeText(context, getResources().getString(R.string.campaign_no_session), Toast.LENGTH_SHORT).show();
                if (switchTab != null) switchTab.onSwitchToGameSession();
            }
            else if (prac_chances <= 0)
            {
                // A session with zero chances left, or a chances value that is not a number, lands
                // here.
                Toast.makeText(context, getResources().getString(R.string.campaign_no_chances), Toast.LENGTH_SHORT).show();
            }
            else
            {
                isShaking = true;
                button_play_lucky_draw.setText(getResources().getString(R.string.campaign_keep_shaking));
                layout_shake_phone.setVisibility(View.VISIBLE);
            }
        }
        else if (v == button_claim_prize)
        {
            // The dialog stays open: LuckyCampAllEvents.onResume closes it and resumes shaking.
            Intent intent = new Intent(context, RedeemPage.class);
            // The winner and prize fields come from the latest winning reply; the user contact
            // fields go blank and the redeem status goes as "0".
            intent.putExtra(RedeemPage.INTENT_CAM_ID, winner_id);
            intent.putExtra(RedeemPage.INTENT_CAM_IMAGE, prize_image);
            intent.putExtra(RedeemPage.INTENT_CAM_TITLE, lc_title);
            intent.putExtra(RedeemPage.INTENT_CAM_DATE, prize_date);
            intent.putExtra(RedeemPage.INTENT_CAM_PRIZE_TITLE, prize_title);
            intent.putExtra(RedeemPage.INTENT_CAM_USER_NAME, "");
            intent.putExtra(RedeemPage.INTENT_CAM_USER_EMAIL, "");
            intent.putExtra(RedeemPage.INTENT_CAM_USER_PHONE, "");
            intent.putExtra(RedeemPage.INTENT_CAM_USER_ADDRESS, "");
            intent.putExtra(RedeemPage.INTENT_CAM_REDEEM_STATUS, "0");
            intent.putExtra(RedeemPage.INTENT_CAM_REDEEM_OPTIONS, delivery_list);
            intent.putExtra(RedeemPage.INTENT_REDIRECT_MODE, "shake_win");
            startActivity(intent);
        }
        else if (v == button_shake_again)
        {
            // Closing the dialog and the result layout brings back the shake prompt for the next
            // try.
            dialog.dismiss();
            layout_shake_result.setVisibility(View.GONE);
            layout_shake_phone.setVisibility(View.VISIBLE);

            // Re-arms only when chances remain; at 0 the button text returns to play, and a later
            // press shows the no-chances toast.
            isShaking = prac_chances > 0;
            if (!isShaking) button_play_lucky_draw.setText(getResources().getString(R.string.campaign_play_text));
        }
    }

    //Shows the chances left; "-" means no session runs.
    void onSetChances(String session, String chances)
    {
        remained_chances = chances;
        // Example: "3" gives 3, "-" gives 0, and a non-number such as "" also gives 0 through the
        // catch.
        try { prac_chances = chances.equals("-") ? 0 : Integer.parseInt(chances); }
        catch (NumberFormatException e) { prac_chances = 0; }

        // Shake results pass null, so the session text set by the chances load stays as it is.
        if (session != null) textView_campaign_session.setText(String.format(getResources().getString(R.string.campaign_session_with_value), session));
        textView_campaign_chances.setText(String.format(getResources().getString(R.string.campaign_chances_with_value), chances));
    }

    /**
     * Posts to the chances endpoint, or with shake true to the shake endpoint, and shows the
     * result.
     */
    private class CampaignTask extends AsyncTask<String, Void, String>
    {
        boolean shake;

        CampaignTask(boolean shake) { this.shake = shake; }

        //A failed try also leaves shaking mode.
        void onFailed(String message)
        {
            // Only a failed shake try resets the play button; a failed chances load leaves the
            // button and remained_chances as they were.
            if (shake)
            {
                isShaking = false;
                button_play_lucky_draw.setText(getResources().getString(R.string.campaign_play_text));
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            return PostRequest.onPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // The view may be gone by the time the answer comes.
            if (!isAdded() || button_play_lucky_draw == null) return;

            // An empty body, including a literal "null" reply that PostRequest empties, counts as
            // empty data.
            if (result.trim().isEmpty())
            {
                onFailed(getResources().getString(R.string.data_empty));
            }
            else if (result.startsWith("Exception"))
            {
                onFailed(getResources().getString(R.string.check_connection));
            }
            else
            {
                try
                {
                    JSONObject result_obj = new JSONObject(result);

                    // A status other than "1" carries its reason as text in data, and that text
                    // becomes the toast.
                    if (!result_obj.getString("status").equals("1"))
                    {
                        //No session runs or no chances are left.
                        onFailed(result_obj.getString("data"));
                    }
                    else if (!shake)
                    {
                        JSONObject data = result_obj.getJSONObject("data");
                        // getString returns numeric JSON values as text, so a chances value of 3
                        // arrives as "3".
                        onSetChances(data.getString("session"), data.getString("chances"));
                    }
                    else
                    {
                        JSONObject data = result_obj.getJSONObject("data");
                        String message = data.getString("message");
                        // Only a win value reading "1" is a win; any other value is a loss.
                        boolean win = data.getString("win").equals("1");

                        if (win)
                        {
                            // Kept for the claim button; a loss leaves the previous prize fields
                            // in place but hides that button.
                            winner_id = data.getString("winner_id");
                            prize_title = data.getString("prize_title");
                            prize_image = data.getString("prize_image");
                            prize_date = data.getString("date");
                        }

                        // Updated before the button text below, so that text reflects the chances
                        // after this try.
                        onSetChances(null, data.getString("chances"));

                        layout_shake_phone.setVisibility(View.GONE);
                        layout_shake_result.setVisibility(View.VISIBLE);
                        textView_shake_message.setText(message);

                        textView_dialog_message.setText(message);
                        button_claim_prize.setVisibility(win ? View.VISIBLE : View.GONE);
                        // Example: a reply with chances "0" labels the button with the OK text,
                        // and pressing it leaves shaking off.
                        button_shake_again.setText(getResources().getString(prac_chances > 0 ? R.string.campaign_shake_again : R.string.ok_text));
                        dialog.show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A reply missing any required key, such as a win without winner_id, ends
                    // here; for a shake this also disarms shaking.
                    onFailed(getResources().getString(R.string.data_exception));
                }
            }
        }
    }

    //LuckyCampAllEvents switches to its game sessions tab through this.
    public interface onSwitchTab {
        /**
         * Called from the play button when no session runs; without a registered callback only the
         * toast shows.
         */
        void onSwitchToGameSession();
    }
}
