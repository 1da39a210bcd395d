package com.sylatix.clubpersonal.activity.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.model.GameAwardItem;
import com.sylatix.clubpersonal.util.ConfigurationHelper;
import com.sylatix.clubpersonal.util.FileHelper;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

public class GameAwardDetailActivity extends BaseActivity {

    private static final String TAG = "GAME_RESULT_ACT";

    /**
     * Filled in onCreate only when the extra is present; every later method reads its fields
     * without a null check, relying on the surrounding try blocks.
     */
    private GameAwardItem mGameAward;

    private ImageView partnerImg;

    private View mPresentBox;
    private RelativeLayout mTicketCodeBox;

    /**
     * Written by the Glide target just before shareIntentWithImage turns it into a Uri; it holds
     * only the most recently loaded share image.
     */
    private Bitmap itemBitmap;
    /**
     * Kept as a field because the image path builds the intent later, inside a Glide callback, and
     * buildShareIntent reads the text from here.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_award_detail);

        ctx = this;

        try {

            if (checkPermissionChanges() == true) {

                Log.e(TAG, "10 px en dp: " + pxToDp(ctx, 10.0F));

                Storage.getInstance().setScreen("SCREEN_GAME_AWARD_DETAIL");

                partnerImg = findViewById(R.id.partner_img);

                // This activity is the click listener for all three boxes; onClick dispatches on
                // the view id.
                findViewById(R.id.share_box).setOnClickListener(this);

                mPresentBox = findViewById(R.id.present_box);
                mPresentBox.setOnClickListener(this);

                findViewById(R.id.back_button_box).setOnClickListener(this);

                mTicketCodeBox = findViewById(R.id.ticket_code_box);

                Bundle extras = getIntent().getExtras();
                if (extras != null) {

                    // A value of a different type makes the cast throw, which the outer catch
                    // swallows, leaving the layout without data.
                    mGameAward = (GameAwardItem)extras.getSerializable("GAME_AWARD_DETAIL");

                    if (mGameAward != null) {

                        // The image load is started before the texts are filled; both read
                        // mGameAward, so they run only after the null check.
                        loadImage();
                        setupFontsAndLoadData();
                    }
                }

            } else {
                recreateApplication();
            }

        } catch (Throwable e){
            //NOOP
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        // System back goes through toBack so the caller still receives RESULT_OK.
        toBack();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.back_button_box:
                toBack();
                break;

            case R.id.share_box:
                // false builds the share message from the title only; true builds the present
                // message, which includes the ticket code.
                shareIntent(false);
                break;

            case R.id.present_box:
                shareIntent(true);
                break;

            default:
                //NOOP
                break;
        }
    }


    private void setupFontsAndLoadData() {

        TextView title_txt = findViewById(R.id.award_txt);
        title_txt.setTypeface(FontsHelper.getInstance().robotoBlackFont);

        ((TextView)findViewById(R.id.award_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView)findViewById(R.id.partner_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.ticket_code_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView)findViewById(R.id.award_resume)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.pin_share)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView)findViewById(R.id.pin_present)).setTypeface(FontsHelper.getInstance().robotoBoldFont);

        ((TextView)findViewById(R.id.back_button_txt)).setTypeface(FontsHelper.getInstance().robotoBoldFont);


        title_txt.setText(mGameAward.title);
        ((TextView)findViewById(R.id.partner_txt)).setText(mGameAward.partnerName);

        // CHANCE hides the code box and the present button, and PREMIO shows both with the code
        // filled in. Any other type leaves their visibility as the layout defines it.
        if (mGameAward.type.equals("CHANCE")) {

            mTicketCodeBox.setVisibility(View.GONE);
            mPresentBox.setVisibility(View.GONE);

        } else if (mGameAward.type.equals("PREMIO")) {

            ((TextView)findViewById(R.id.ticket_code_txt)).setText(mGameAward.code);

            mTicketCodeBox.setVisibility(View.VISIBLE);
            mPresentBox.setVisibility(View.VISIBLE);

        }
    }


    public void loadImage(){

        // Using the application context ties this request to the application lifecycle rather than
        // to this activity.
        Glide.with(getApplicationContext())
                .load(mGameAward.partnerImage)
                .listener(new RequestListener<Drawable>(){

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {

                        Log.e(TAG, "ERROR LOADING IMAGE: " + e.getMessage());
                        partnerImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Returning false lets Glide go on and show the error drawable set below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                        partnerImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Returning false lets Glide put the drawable into partnerImg as usual;
                        // only the scale type changes here.
                        return false;
                    }
                })
                .apply(RequestOptions
                        .placeholderOf(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img))
                .into(partnerImg);
    }


    private void toBack() {

        Log.e(TAG, "toBack onClick!!!!");

        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void toPresent() {

        Log.e(TAG, "toPresent award");
    }


    public void shareIntent(final boolean showPresent) {

        try {

            // For example, a present for title T and code C formats award_mssg_present with T and
            // C, while a plain share formats award_mssg_share with T only.
            if (showPresent)
                message = getResources().getString(R.string.award_mssg_present, mGameAward.title, mGameAward.code);
            else
                message = getResources().getString(R.string.award_mssg_share, mGameAward.title);

            // The share base link from ConfigurationHelper is appended on a new line, followed by
            // "home".
            message = message + "\n" + ConfigurationHelper.getShareBaseLink() + "home";

            // A null or empty image URL skips Glide and shares text only, so no image load is
            // attempted.
            if (mGameAward.partnerImage == null || mGameAward.partnerImage.isEmpty()) {
                shareIntentWithNoImage(showPresent);
                return;
            }

            // Glide.with(this) binds the load to this activity, so it is cleared if the activity
            // is destroyed before the bitmap arrives.
            Glide.with(this)
                    .asBitmap()
                    .load(mGameAward.partnerImage)
                    .listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            Log.e(TAG, "ERROR loading award img");
                            // On failure the text-only share runs from here; the target below does
                            // not receive a bitmap, so no image share happens for this attempt.
                            shareIntentWithNoImage(showPresent);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            Log.e(TAG, "OK loading award img");
                            // Returning false hands the bitmap on to the SimpleTarget, which
                            // triggers the image share.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Log.e(TAG, "OK award img onResourceReady");
                            itemBitmap = resource;
                            shareIntentWithImage(showPresent);
                        }
                    });
        } catch (Throwable e){
            //NOOP
        }
    }

    /**
     * Builds the ACTION_SEND intent shared by both paths, with the award subject and the current
     * message; callers add the MIME type and, for images, the stream.
     */
    private Intent buildShareIntent() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.award_detail));
        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    private void shareIntentWithNoImage(boolean showPresent) {

        try {

            // The analytics event is logged before the chooser opens, so it is recorded even if
            // the user cancels the chooser.
            logAEvent(showPresent);

            Intent intent = buildShareIntent();
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_share)));

        } catch (Throwable e){
            //NOOP
        }
    }

    private void shareIntentWithImage(boolean showPresent) {

        try {

            logAEvent(showPresent);

            Intent intent = buildShareIntent();

            final Uri uri = FileHelper.getInstance().getBitmapFromDrawable(ctx, itemBitmap);
            if (uri != null) intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_share)));

        } catch (Throwable e) {
            //NOOP
        }
    }


    private void logAEvent(boolean showPresent) {

        try {

            Bundle params = new Bundle();
            // For example, partner "Shop" and title "Pizza" give "Shop, Pizza", while a null or
            // empty partner name gives just "Pizza".
            params.putString("Titulo", ((mGameAward.partnerName != null && !mGameAward.partnerName.isEmpty()) ? mGameAward.partnerName + ", " : "") + mGameAward.title);

            // Present and share log under different event names with the same Titulo parameter.
            if (showPresent)
                logEvent("A_Ruleta_Regalar_Premio", params);
            else
                logEvent("A_Ruleta_Compartir_Premio", params);

        } catch (Throwable e){
            //NOOP
        }
    }
}
