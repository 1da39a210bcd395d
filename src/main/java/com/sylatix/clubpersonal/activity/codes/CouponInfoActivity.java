/*
 * Shows a coupon code passed as the serializable "COUPON_CODE" extra and lets the user share it.
 * onCreate fills the text views only when that extra is present. The share box first builds a text
 * message, which names the partner when there is one and ends with a link. If the coupon has a
 * discount image URL, Glide then loads it as a bitmap and the text is shared together with the
 * image; with no URL, or when the image fails to load, only the text is shared. message and
 * itemBitmap are set by shareIntent before the share helpers read them, and both helpers log an
 * analytics event first.
 */
package com.sylatix.clubpersonal.activity.codes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.util.ConfigurationHelper;
import com.sylatix.clubpersonal.util.FileHelper;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

public class CouponInfoActivity  extends BaseActivity {
    private static final String TAG = "TICKET_ACT";
    /**
     * Null when the extra is missing, in which case no coupon views are filled.
     */
    private CouponCodeItem mCouponCode;
    /**
     * Set only by the Glide target, just before shareIntentWithImage reads it.
     */
    private Bitmap itemBitmap;
    /**
     * Built in shareIntent and read by buildShareIntent, so it must be set before either share
     * helper runs.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        ctx = this;

        try {
            // When the permission check fails, the app is recreated and no listeners or data are
            // set up.
            if (!checkPermissionChanges()) {
                recreateApplication();
                return;
            }

            Storage.getInstance().setScreen("SCREEN_COUPON_INFO");
            findViewById(R.id.init_button).setOnClickListener(this);
            findViewById(R.id.share_box).setOnClickListener(this);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The extra is read as a Serializable and cast; a value of another type throws
                // inside the catch-all.
                mCouponCode = (CouponCodeItem) extras.getSerializable("COUPON_CODE");
                if (mCouponCode != null) {
                    setupFontsAndLoadData();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG,"onBackPressed!!");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The share box starts sharing, and the init button goes to the main screen through
        // toMain.
        switch (view.getId()) {
            case R.id.share_box:
                shareIntent();
                break;
            case R.id.init_button:
                toMain();
                break;
            default:
                break;
        }
    }

    private void setupFontsAndLoadData() {
        TextView ticketDetailView = findViewById(R.id.ticket_detail);
        TextView ticketCodeView = findViewById(R.id.ticket_code_txt);
        TextView ticketResume1View = findViewById(R.id.ticket_resume_1);
        ticketResume1View.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        // The discount text is shown trimmed and hidden when null or blank; for example, "  10%
        // off " shows as "10% off".
        if (mCouponCode.discountTxtCoupon != null &&
                !mCouponCode.discountTxtCoupon.trim().isEmpty()) {
            ticketResume1View.setVisibility(View.VISIBLE);
            ticketResume1View.setText(mCouponCode.discountTxtCoupon.trim());
        } else {
            ticketResume1View.setVisibility(View.GONE);
        }
        TextView ticketResume2View =findViewById(R.id.ticket_resume_2);
        TextView ticketResume3View = findViewById(R.id.ticket_resume_3);
        TextView ticketShareView = findViewById(R.id.ticket_share);

        // ticket_product is formatted with the discount name, partner name and description, in
        // that order.
        ticketDetailView.setText(getResources().getString(R.string.ticket_product,
                                                                mCouponCode.discountName,
                                                                    mCouponCode.partnerName,
                                                                    mCouponCode.discountDescription));
        ticketCodeView.setText(mCouponCode.code);

        // The valid-to value is inserted into the ticket_resume_3 template.
        String ticketResume3Str = getResources()
                .getString(R.string.ticket_resume_3, mCouponCode.discountValidTo);
        ticketResume3View.setText(ticketResume3Str);
    }

    public void shareIntent() {
        try {
            // A null or empty partner picks the three-argument template. Otherwise the
            // four-argument template is used, with the partner placed before the code.
            if (mCouponCode.partnerName == null || mCouponCode.partnerName.isEmpty()) {
                message = getResources()
                        .getString(R.string.ticket_code_no_partner,
                                mCouponCode.discountDescription,
                                mCouponCode.discountName,
                                mCouponCode.code);
            } else {
                message = getResources()
                        .getString(R.string.ticket_code_with_partner,
                                mCouponCode.discountDescription,
                                mCouponCode.discountName,
                                mCouponCode.partnerName,
                                mCouponCode.code);
            }
            // The link follows two blank lines. For example, discountId "42" gives the share base
            // link followed by "benefit&param=42".
            message = message + "\n\n" + ConfigurationHelper.getShareBaseLink() + "benefit&param=" + mCouponCode.discountId;
            // Glide first calls the listener. On failure it falls back to a text-only share. On
            // success the listener returns false, so the SimpleTarget still receives the bitmap,
            // stores it and shares with the image.
            if (mCouponCode.discountImgUrl != null && !mCouponCode.discountImgUrl.isEmpty()) {
                Glide.with(CouponInfoActivity.this)
                        .asBitmap()
                        .load(mCouponCode.discountImgUrl)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                Log.e(TAG,"ERROR loading coupon discount img");
                                shareIntentWithNoImage();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                Log.e(TAG,"OK loading coupon discount img");
                                return false;
                            }
                        }).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Log.e(TAG,"OK coupon discount onResourceReady");
                        itemBitmap = resource;
                        shareIntentWithImage();
                    }
                });
            } else {
                shareIntentWithNoImage();
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds an ACTION_SEND intent with a subject and the prepared message. The callers set the
     * MIME type.
     */
    private Intent buildShareIntent() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ticket_get_code));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sharingIntent;
    }

    private void shareIntentWithNoImage() {
        try {
            logAEvent();
            Intent sharingIntent = buildShareIntent();
            // Text-only shares are declared text/plain.
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_share)));
        } catch (Throwable ignored) {
        }
    }

    private void shareIntentWithImage() {
        try {
            logAEvent();
            Intent sharingIntent = buildShareIntent();
            Uri uri = FileHelper.getInstance().getBitmapFromDrawable(ctx, itemBitmap);
            if (uri != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            sharingIntent.setType("image/*");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_share)));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Logs an "A_Compartir" event with the origin, discount id and title. Partner is added only
     * when it is non-empty.
     */
    private void logAEvent() {
        try {
            Bundle bundleParam = new Bundle();
            bundleParam.putString("Origen", "nuevo_codigo");
            bundleParam.putString("ID", mCouponCode.discountId);
            bundleParam.putString("Titulo", mCouponCode.discountName);
            if (mCouponCode.partnerName != null && !mCouponCode.partnerName.isEmpty()) {
                bundleParam.putString("Partner", mCouponCode.partnerName);
            }
            logEvent("A_Compartir", bundleParam);
        } catch (Throwable ignored) {
        }
    }

}
