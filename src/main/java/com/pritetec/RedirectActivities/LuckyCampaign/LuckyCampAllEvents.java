package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pritetec.Helper.FontManager;
import com.pritetec.PublicClassCall.StatusBarCustom;
import com.pritetec.R;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.LCTabAdapter;
import com.pritetec.UniversalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the campaign tabs. Tab positions used in onPageSelected and onSwitchToGameSession depend
 * on the order the fragments are added in onCreate.
 */
public class LuckyCampAllEvents extends AppCompatActivity implements View.OnClickListener, FragCampaign.onSwitchTab, ViewPager.OnPageChangeListener
{
    //Setup Status Bar
    StatusBarCustom sbCustom;

    TableLayout layout_header_menu;

    Typeface typefaceFa, typefaceIco;

    Bundle bundle;

    TextView textView_back_action, textView_title, textView_un_menu;

    LCTabAdapter lcTabAdapter;

    List<Fragment> fragList;
    List<String> tab_title;

    TabLayout tab_layout;

    ViewPager viewPager_lucky_campaign;

    public static final String INTENT_LC_ID = "lc_id", INTENT_LC_PIC_URL = "lc_pic", INTENT_LC_TITLE = "lc_title", INTENT_LC_FULL_DATE = "lc_full_date", INTENT_LC_DETAILS = "lc_details", INTENT_THEME_COLOR = "all_frag_color";

    String delivery_option_string = "", lc_id, lc_pic_url, lc_title, lc_full_date, lc_details, theme_color_value, prize_list_mode = "0";

    //Tab fragments
    GameSessionList gsList;
    FragCampaign fragCampaign;
    FragWinner fragWinner, fragPrizeList;
    FragShakeList fragShakeList;

    /**
     * Each flag starts true so the first selection of its tab skips the reload, since the fragment
     * loads itself on first sight.
     */
    boolean isFragSession1stSeen = true, isFragPrize1stSeen = true, isFragWinner1stSeen = true, isFragShake1stSeen = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // No tab fragment is restored: the pager is to show the ones made below, which the tab
        // fields point at, so a recreated screen starts its tabs afresh.
        super.onCreate(null);

        setContentView(R.layout.layout_campaign_details);

        bundle = getIntent().getExtras();

        if(bundle != null)
        {
            lc_id = bundle.getString(INTENT_LC_ID);
            lc_pic_url = bundle.getString(INTENT_LC_PIC_URL);
            lc_title = bundle.getString(INTENT_LC_TITLE);
            lc_full_date = bundle.getString(INTENT_LC_FULL_DATE);
            lc_details = bundle.getString(INTENT_LC_DETAILS);
            // These extras are read by literal key rather than through the constants above.
            theme_color_value = bundle.getString("theme_color");
            delivery_option_string = bundle.getString("delivery_options_intent");
            // Without the extra the field's "0" stays: no prizes tab.
            prize_list_mode = bundle.getString("prize_list_mode", prize_list_mode);
        }

        //Apply the theme color to the status bar when one is given.
        if(theme_color_value != null && !theme_color_value.trim().isEmpty()) sbCustom = new StatusBarCustom(this, theme_color_value);

        layout_header_menu = (TableLayout)findViewById(R.id.layout_header_menu);

        textView_back_action = (TextView)findViewById(R.id.textView_back_action);
        textView_title = (TextView)findViewById(R.id.textView_title);
        textView_un_menu = (TextView)findViewById(R.id.textView_un_menu);

        tab_layout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager_lucky_campaign = (ViewPager)findViewById(R.id.viewPager_lucky_campaign);

        // A theme color must be a string Color.parseColor accepts, such as "#FF5722"; without one
        // the header takes the default color.
        layout_header_menu.setBackgroundColor(theme_color_value != null && !theme_color_value.trim().isEmpty()
                ? Color.parseColor(theme_color_value) : UniversalVariable.default_color);

        typefaceFa = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");

        textView_back_action.setTypeface(typefaceFa);

        textView_title.setTextSize(15f);
        textView_title.setText(lc_title);

        textView_un_menu.setText(getResources().getString(R.string.fa_gift_ico));
        textView_un_menu.setTextSize(20f);
        textView_un_menu.setTypeface(typefaceIco);

        //Initialize Fragment Here...
        fragList = new ArrayList<>();
        tab_title = new ArrayList<>();

        fragCampaign = new FragCampaign();
        Bundle cam_bundle = new Bundle();
        cam_bundle.putString("lc_details_pic", lc_pic_url);
        cam_bundle.putString("lc_details_title", lc_title);
        cam_bundle.putString("lc_details_date", lc_full_date);
        cam_bundle.putString("lc_details_desc", lc_details);
        cam_bundle.putString("lc_id", lc_id);
        cam_bundle.putString("all_frag_color", theme_color_value); //Background.
        cam_bundle.putString("delivery_list_intent", delivery_option_string);

        fragCampaign.setArguments(cam_bundle);

        // Order is Campaign 0, Game Sessions 1, then the optional prizes tab, Winners and Shake
        // Records.
        fragList.add(fragCampaign);
        tab_title.add("Campaign");

        //Initialize GameSessionFragment Here...
        gsList = new GameSessionList();
        Bundle gs_bundle = new Bundle();
        gs_bundle.putString(GameSessionList.INTENT_CAM_ID, lc_id);

        gsList.setArguments(gs_bundle);

        fragList.add(gsList);
        tab_title.add("Game Sessions");

        //Initialize Prize List Fragment show only when prize_mode is true.
        if(prize_list_mode.equals("1"))
        {
            fragPrizeList = new FragWinner();
            Bundle prize_bundle = new Bundle();
            prize_bundle.putString("cam_id", lc_id);
            prize_bundle.putString(FragWinner.INTENT_LIST_MODE, "1");

            fragPrizeList.setArguments(prize_bundle);

            fragList.add(fragPrizeList);
            tab_title.add("Campaign Prizes");
        }

        fragWinner = new FragWinner();
        Bundle winner_bundle = new Bundle();
        winner_bundle.putString("cam_id", lc_id);

        fragWinner.setArguments(winner_bundle);

        fragList.add(fragWinner);
        tab_title.add("Campaign Winners");

        fragShakeList = new FragShakeList();
        Bundle shake_bundle = new Bundle();
        shake_bundle.putString("intent_shake", lc_id);
        shake_bundle.putString("intent_record_cam_title", "-1");

        fragShakeList.setArguments(shake_bundle);

        fragList.add(fragShakeList);
        tab_title.add("Shake Records");

        lcTabAdapter = new LCTabAdapter(getSupportFragmentManager(), fragList, tab_title);

        viewPager_lucky_campaign.setAdapter(lcTabAdapter);
        tab_layout.setupWithViewPager(viewPager_lucky_campaign);

        textView_back_action.setOnClickListener(this);
        textView_un_menu.setOnClickListener(this);

        //Register Interface into Fragment Here...
        fragCampaign.onSetSwitchAction(this);

        //Reload the list tabs when they are selected again.
        viewPager_lucky_campaign.addOnPageChangeListener(this);

        //Keep all tab fragments alive off screen.
        viewPager_lucky_campaign.setOffscreenPageLimit(4);
    }

    @Override
    public void onClick(View v)
    {
        if(v == textView_back_action)
        {
            finish();
        }
        else if(v == textView_un_menu)
        {
            Intent intent = new Intent(LuckyCampAllEvents.this, LuckyMomentList.class);
            intent.putExtra("theme_color", theme_color_value);
            startActivity(intent);
        }

    }

    @Override
    public void onSwitchToGameSession() {
        //Jump to the game sessions tab.
        viewPager_lucky_campaign.setCurrentItem(1);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Leaving the campaign tab stops shaking. Returning to a list tab after its first visit
        // reloads it from page 1.
        switch (position)
        {
            case 0:

                //Resume shaking when the campaign is in shaking mode.
                if(fragCampaign.button_play_lucky_draw.getText().toString().equals("Just Keep Shaking!"))
                {
                    fragCampaign.isShaking = true;
                }

                break;
            case 1:

                //Won't recall the gsList, when it's fragment is 1st initialized.
                if(isFragSession1stSeen) isFragSession1stSeen = false;
                else gsList.onRestartAction();
                fragCampaign.isShaking = false;

                break;
            case 2:

                //In prize list mode, the prizes tab sits between the game sessions and winners tabs.
                if(prize_list_mode.equals("1"))
                {
                    if(isFragPrize1stSeen) isFragPrize1stSeen = false;
                    else fragPrizeList.onRestartAction();
                    fragCampaign.isShaking = false;
                }
                //Won't recall the WinnersList when it at 1st initialized.
                else
                {
                    if(isFragWinner1stSeen) isFragWinner1stSeen = false;
                    else fragWinner.onRestartAction();
                    fragCampaign.isShaking = false;
                }

                break;
            case 3:

                //In prize list mode, the prizes tab sits between the game sessions and winners tabs.
                if(prize_list_mode.equals("1"))
                {
                    //Won't recall the WinnersList when it at 1st initialized.
                    if(isFragWinner1stSeen) isFragWinner1stSeen = false;
                    else fragWinner.onRestartAction();
                    fragCampaign.isShaking = false;
                }
                //Won't recall the shake records list, when it's fragment is 1st initialized.
                else
                {
                    if(isFragShake1stSeen) isFragShake1stSeen = false;
                    else fragShakeList.onRestartAction();
                    fragCampaign.isShaking = false;
                }

                break;
            case 4:

                //In prize list mode, the prizes tab sits between the game sessions and winners tabs.
                if(prize_list_mode.equals("1"))
                {
                    if(isFragShake1stSeen) isFragShake1stSeen = false;
                    else fragShakeList.onRestartAction();
                    fragCampaign.isShaking = false;
                }
                //Won't recall the shake records list, when it's fragment is 1st initialized.
                else
                {
                    if(isFragShake1stSeen) isFragShake1stSeen = false;
                    else fragShakeList.onRestartAction();
                    fragCampaign.isShaking = false;
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only the campaign tab is restored. The first resume after onCreate just clears
        // isFirstSeen.
        if(viewPager_lucky_campaign.getCurrentItem() == 0)
        {
            if(fragCampaign.isFirstSeen) fragCampaign.isFirstSeen = false;
            else
            {
                // An open result dialog is closed and the shake view is shown again in place of
                // the result.
                if(fragCampaign.dialog.isShowing())
                {
                    fragCampaign.dialog.dismiss();

                    fragCampaign.layout_shake_phone.setVisibility(View.VISIBLE);
                    fragCampaign.layout_shake_result.setVisibility(View.GONE);

                    //Resume shaking only while chances remain.
                    fragCampaign.isShaking = !fragCampaign.remained_chances.equals("-") && fragCampaign.prac_chances > 0;
                }
            }
        }
    }
}
