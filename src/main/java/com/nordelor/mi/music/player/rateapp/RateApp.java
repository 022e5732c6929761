/*
 * Shows a five-star rating dialog that routes high ratings to the app's store page and low ratings
 * to a feedback email. It can also finish the calling activity when it closes, which makes it
 * usable as an exit prompt. Tapping a star records the rating and updates the stars, banner and
 * status text. Submitting stores the "isRate" flag, and rateAppLate reads that flag to stop
 * prompting. rateAppLate counts its calls in a static counter to decide when the dialog appears.
 * Usage is reported to Flurry as named events.
 */
package com.nordelor.mi.music.player.rateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;
import com.flurry.android.FlurryAgent;

public class RateApp extends Dialog {

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView banner;
    private Activity mActivity;
    private Button btnSubmit;
    private TextView txtStatus;
    /**
     * Rating chosen by the last star tap; it stays 0 until a star is tapped.
     */
    private int star;
    /**
     * Set by any star tap; submit refuses to act while it is false.
     */
    private boolean chose = false;
    /**
     * Static, so the count is shared by every caller and lasts for the process's lifetime; it is
     * not persisted.
     */
    private static int countShowRate;
    /**
     * When 1, the activity is finished after submitting or pressing back; any other value leaves
     * it open.
     */
    private int exit;

    public RateApp(final Activity activity, final int exit) {
        super(activity);
        mActivity = activity;
        this.exit = exit;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is built in the constructor rather than in onCreate, so every view field is
        // usable as soon as the object exists.
        setContentView(UtilityApp.getIdLayout(activity, "_dialog_rate"));
        imageView1 = findViewById(UtilityApp.getIdView(mActivity, "star1"));
        imageView2 = findViewById(UtilityApp.getIdView(mActivity, "star2"));
        imageView3 = findViewById(UtilityApp.getIdView(mActivity, "star3"));
        imageView4 = findViewById(UtilityApp.getIdView(mActivity, "star4"));
        imageView5 = findViewById(UtilityApp.getIdView(mActivity, "star5"));
        banner = findViewById(UtilityApp.getIdView(mActivity, "banner"));
        btnSubmit = findViewById(UtilityApp.getIdView(mActivity, "btnSubmit"));
        txtStatus = findViewById(UtilityApp.getIdView(mActivity, "txtStatus"));
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star listener marks stars 1 through n as pressed and the rest as normal.
                // For example, tapping star 3 fills stars 1 to 3 and clears 4 and 5, then picks
                // the matching banner and message.
                star = 1;
                chose = true;
                imageView1.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView2.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                imageView3.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                imageView4.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                imageView5.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                banner.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_rate_1_star"));
                txtStatus.setText("Thank you for your reported.");
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = 2;
                chose = true;
                imageView1.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView2.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView3.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                imageView4.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                imageView5.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                banner.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_rate_2_star"));
                txtStatus.setText("I will always improve the app.");
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = 3;
                chose = true;
                imageView1.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView2.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView3.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView4.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                imageView5.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                banner.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_rate_3_star"));
                txtStatus.setText("Let me know your suggestions.");

            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = 4;
                chose = true;
                imageView1.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView2.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView3.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView4.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView5.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_normal"));
                banner.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_rate_4_star"));
                txtStatus.setText("Thank you so much for your review!");

            }
        });
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = 5;
                chose = true;
                imageView1.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView2.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView3.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView4.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                imageView5.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_stars_pressed"));
                banner.setImageResource(UtilityApp.getIdDrawable(mActivity, "_ic_rate_5_star"));
                txtStatus.setText("Great! Please continue to use the app");

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chose) {
                    // The flag is stored before branching, so rateAppLate stops prompting
                    // whichever route the rating takes.
                    SharedPreferencesApp.setBool(getContext(), "isRate", true);
                    // High ratings go to the store, low ones to feedback mail
                    if (star > 3) {
                        // Taken for 4 or 5 stars; both are logged under the same event name.
                        UtilityApp.gotoMarket(getContext(), getContext().getPackageName());
                        FlurryAgent.logEvent("Rate 5 star");
                        mDismissDialog(activity);
                        if (exit == 1) {
                            mActivity.finish();
                        }
                    } else {
                        // Ratings of 1 to 3 open a mail chooser addressed to ConstantsApp.MAIL
                        // with a subject line already filled in.
                        Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri
                                .fromParts("mailto", ConstantsApp.MAIL, null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + ConstantsApp.APP_NAME);
                        mActivity.startActivity(Intent.createChooser(emailIntent, ""));
                        FlurryAgent.logEvent("Rate 1 star");
                        mDismissDialog(activity);
                        if (exit == 1) {
                            mActivity.finish();
                        }
                    }
                } else {
                    Toast.makeText(activity, "Please select star _more_rating!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Dismisses only while the activity is still alive. isDestroyed is only available from API 17,
     * so older versions use isFinishing instead.
     */
    public void mDismissDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        } else if (activity.isFinishing()) {
            return;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public static void rateAppNow(Activity activity, int exit) {
        // Shows the dialog at once, with no check on the isRate flag.
        new RateApp(activity, exit).show();
        FlurryAgent.logEvent("Show Rate App");
    }

    // Shows the dialog on the countRateFirst-th call and then repeatedly on reaching countRate, until rated
    public static void rateAppLate(Activity activity, int countRateFirst, int countRate, int exit) {
        try {
            // Once the user has submitted a rating, no prompt is shown and the call only finishes
            // the activity when exit is 1.
            if (SharedPreferencesApp.getBool(activity, "isRate", false) == false) {
                Log.d(ConstantsApp.TAG, "First & Show Rate: " + countRateFirst + "  " + countRate);
                countShowRate++;
                Log.d(ConstantsApp.TAG, "Count Show Rate: " + countShowRate);
                // Trace with countRateFirst 3 and countRate 6: calls 1 and 2 show nothing, call 3
                // shows the dialog, calls 4 and 5 show nothing, and call 6 shows it and resets the
                // count to 3. From then on the dialog returns every third call.
                if (countShowRate == countRateFirst) {
                    new RateApp(activity, exit).show();
                    FlurryAgent.logEvent("Show Rate App");
                }
                if (countShowRate == countRate) {
                    new RateApp(activity, exit).show();
                    // Resetting to countRateFirst rather than 0 makes later prompts repeat every
                    // countRate minus countRateFirst calls.
                    countShowRate = countRateFirst;
                    FlurryAgent.logEvent("Show Rate App");
                } else if (countShowRate != countRateFirst && exit == 1) {
                    // No prompt on this call, so the exit goes ahead.
                    activity.finish();
                }
            } else {
                if (exit == 1) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            // Any failure here is only logged, so no dialog is shown and the activity is not
            // finished.
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Closes the dialog without storing isRate, so rateAppLate can show the prompt again
        // later.
        dismiss();
        if (exit == 1) {
            mActivity.finish();
        }
    }
}
