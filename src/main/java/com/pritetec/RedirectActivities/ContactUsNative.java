/*
 * Shows a contact card of up to six rows and turns taps into dialer, mail, app-redirect and share
 * intents. The content loads once the page has been seen (setUserVisibleHint) and its view exists
 * (onViewCreated), whichever comes second. In branch mode a BranchContactTask post fills the card
 * through onShowContact; otherwise MainActivity's static values go straight in. Values are kept in
 * fields so onClick can use them later, and each blank value hides its row.
 */
package com.pritetec.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.MainActivity;
import com.pritetec.PublicClassCall.ExternalAppRedirect;
import com.pritetec.Helper.PostRequest;
import com.pritetec.R;
import com.pritetec.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company's contact (MainActivity's launch values), or with branch_id_intent and intent_mode 1
 * that branch's, fetched from the server. Each action is hidden when its value is blank.
 */
public class ContactUsNative extends Fragment implements View.OnClickListener {

    /**
     * mUserSeen and mViewCreated together gate the load; both are reset when the view is
     * destroyed, so a recreated view loads again only after both are true again.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    Context context;
    LinearLayout layout_contact_content;
    TextView textView_contact_title, textView_contact_call, textView_contact_email,
            textView_contact_whatsapp, textView_contact_messenger, textView_contact_share;
    RelativeLayout layout_no_data, layout_disconnected;
    TextView textView_data_plain;
    ProgressBar progressBar_loading;
    Button button_retry;

    String branch_id = "";
    int intent_mode = 0;
    /**
     * Filled by onShowContact and read by onClick to build the intents; they stay null until
     * content has been shown.
     */
    String contact_title, contact_tel, contact_email, contact_whatsapp, contact_messenger, contact_share_url;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint counts; later hints, visible or not, change nothing until
        // onDestroyView clears mUserSeen.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // getInt returns 0 when intent_mode is absent, so a missing key means company mode;
        // branch_id defaults to "" rather than null.
        if (getArguments() != null) {
            intent_mode = getArguments().getInt("intent_mode");
            branch_id = getArguments().getString("branch_id_intent", "");
        }

        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags go back to false, so the next view waits for a fresh visible hint and its own
        // onViewCreated before loading.
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Called from both callbacks; whichever fires second triggers the load, and the first finds a
     * flag still false and does nothing.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * Branch mode asks the server; otherwise the values MainActivity got at launch are shown.
     */
    void onLoadMainContent() {
        // Example: intent_mode 1 with branch_id "  " is blank after trim, so the company values
        // from MainActivity are shown and no request is sent.
        if (intent_mode == 1 && branch_id != null && !branch_id.trim().isEmpty()) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                new BranchContactTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/branch/" + branch_id + "/contact");
            } else {
                // Without a connection no request is made; the disconnected layout holds the retry
                // button, which calls this method again.
                layout_disconnected.setVisibility(View.VISIBLE);
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            // No request here, so the card shows at once; rows whose MainActivity value is null or
            // blank stay hidden.
            onShowContact(MainActivity.com_name, MainActivity.contact_num, MainActivity.email,
                    MainActivity.whatsApp_num, MainActivity.messenger_contact, MainActivity.share_url);
        }
    }

    void onShowContact(String title, String tel, String email, String whatsapp, String messenger, String share_url) {
        // Stored first, because onClick builds its intents from these fields, not from the view
        // text.
        contact_title = title;
        contact_tel = tel;
        contact_email = email;
        contact_whatsapp = whatsapp;
        contact_messenger = messenger;
        contact_share_url = share_url;

        // The title row shows its value as is; the next three format their value into a string
        // resource, and the messenger and share rows show a fixed label without the value.
        onSetAction(textView_contact_title, title, title);
        onSetAction(textView_contact_call, tel, getResources().getString(R.string.contact_call_text, tel));
        onSetAction(textView_contact_email, email, getResources().getString(R.string.contact_email_text, email));
        onSetAction(textView_contact_whatsapp, whatsapp, getResources().getString(R.string.contact_whatsapp_text, whatsapp));
        onSetAction(textView_contact_messenger, messenger, getResources().getString(R.string.contact_messenger_text));
        onSetAction(textView_contact_share, share_url, getResources().getString(R.string.contact_share_text));
        // Made visible last, since a branch request's onPreExecute had hidden the container.
        layout_contact_content.setVisibility(View.VISIBLE);
    }

    void onSetAction(TextView view, String value, String text) {
        // Null, empty and whitespace-only values all hide the row with GONE, so it takes no space.
        if (value != null && !value.trim().isEmpty()) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_contact_us, container, false);

        layout_contact_content = (LinearLayout) v.findViewById(R.id.layout_contact_content);
        textView_contact_title = (TextView) v.findViewById(R.id.textView_contact_title);
        textView_contact_call = (TextView) v.findViewById(R.id.textView_contact_call);
        textView_contact_email = (TextView) v.findViewById(R.id.textView_contact_email);
        textView_contact_whatsapp = (TextView) v.findViewById(R.id.textView_contact_whatsapp);
        textView_contact_messenger = (TextView) v.findViewById(R.id.textView_contact_messenger);
        textView_contact_share = (TextView) v.findViewById(R.id.textView_contact_share);
        layout_no_data = (RelativeLayout) v.findViewById(R.id.layout_no_data);
        textView_data_plain = (TextView) v.findViewById(R.id.textView_data_plain);
        layout_disconnected = (RelativeLayout) v.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);
        button_retry = (Button) v.findViewById(R.id.button_retry);

        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        textView_contact_call.setOnClickListener(this);
        textView_contact_email.setOnClickListener(this);
        textView_contact_whatsapp.setOnClickListener(this);
        textView_contact_messenger.setOnClickListener(this);
        textView_contact_share.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == button_retry) {
            // Both overlays are hidden before reloading, so only the outcome of the new attempt
            // shows one again.
            layout_disconnected.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
            onLoadMainContent();
        } else if (v == textView_contact_call) {
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact_tel)));
        } else if (v == textView_contact_email) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact_email)));
        } else if (v == textView_contact_whatsapp) {
            // The chat link carries the stored number for the given package; when that package is
            // missing, ExternalAppRedirect opens its store page instead.
            new ExternalAppRedirect(context, getActivity()).onExternalAppRedirect("whatsapp://send?phone=" + contact_whatsapp, "com.whatsapp", "market://details?id=com.whatsapp");
        } else if (v == textView_contact_messenger) {
            new ExternalAppRedirect(context, getActivity()).onExternalAppRedirect(contact_messenger, "com.facebook.orca", "market://details?id=com.facebook.orca");
        } else if (v == textView_contact_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, contact_share_url);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.contact_share_via)));
        }
    }

    /**
     * One request per load: it shows the progress bar, posts to the branch contact URL and maps
     * the reply to the card, the no-data layout or the disconnected layout.
     */
    private class BranchContactTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout_contact_content.setVisibility(View.GONE);
            progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return PostRequest.onPost(params[0]);
        }

        @Override
        protected void onPostExecute(String argResult) {
            super.onPostExecute(argResult);
            // The answer may arrive after the fragment has left its activity, where getResources
            // would throw, so the result is dropped.
            if (!isAdded()) return;

            // Hidden for every outcome below; the content container stays hidden unless
            // onShowContact runs.
            progressBar_loading.setVisibility(View.GONE);

            // PostRequest turns a literal "null" body into "", so both an empty reply and a "null"
            // reply count as no data.
            if (argResult.trim().isEmpty()) {
                layout_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (argResult.startsWith("Exception")) {
                layout_disconnected.setVisibility(View.VISIBLE);
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(argResult);
                    // getString also turns a numeric status 1 into "1"; any other status leaves
                    // the card hidden and shows the no-data layout.
                    if (jsonObject.getString("status").equals("1")) {
                        // A string in "data" means the branch has no contact.
                        if (jsonObject.get("data") instanceof String) {
                            layout_no_data.setVisibility(View.VISIBLE);
                        } else {
                            // optString gives "" for a missing field, so that row is simply hidden
                            // by onSetAction.
                            JSONObject contact = jsonObject.getJSONObject("data");
                            onShowContact(contact.optString("title"), contact.optString("tel"), contact.optString("email"),
                                    contact.optString("whatsapp"), contact.optString("messenger"), contact.optString("share_url"));
                        }
                    } else {
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException jx) {
                    // A body that is not a JSON object, or lacks status or data, ends here as no
                    // data.
                    jx.printStackTrace();
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
