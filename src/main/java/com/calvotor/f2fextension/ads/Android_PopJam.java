/*
 * Manages an overlay button that opens a full-screen web feed activity, plus static settings
 * (button corner, banner type and rule, cached feed URL) that every instance shares. The
 * constructor inflates either the layout pair named by the host activity or, when those ids are
 * negative and setPosition has set a corner, a default layout whose corner container receives a
 * button child. It then reports init to native code. setVisibleButton attaches the layout to the
 * main view inside a UI-thread callback before toggling it. A click on the button goes through
 * onOpenPopJam to the activity class.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.Map;

public class Android_PopJam {
    /**
     * Event codes passed as integers to F2FAndroidJNI.callbackPopJam by this class and by
     * Android_PopJam_Activity.
     */
    public static final int POPJAM_HIDE = 0;
    public static final int POPJAM_SHOW = 1;
    public static final int POPJAM_FULLY_SHOW = 2;
    public static final int POPJAM_FULLY_HIDE = 3;
    public static final int POPJAM_INIT_VIEW = 4;
    public static final int POPJAM_INIT = 5;
    public static final int POPJAM_WEBVIEW_LOADED = 6;
    public static final int POPJAM_VIDEO_FEED_ENTER_FULLSCREEN = 7;
    public static final int POPJAM_VIDEO_FEED_EXIT_FULLSCREEN = 8;
    public static final int POPJAM_BUTTON_CLICK = 9;
    public static final int POPJAM_BUTTON_APPEAR = 10;
    public static final int POPJAM_BUTTON_DISAPPEAR = 11;

    /**
     * POSITION_DONT_USE and POSITION_UNKNOWN are both below POSITION_TOP_LEFT, so the
     * constructor's > POSITION_UNKNOWN test and setVisibleButton's <= -1 test treat them alike, as
     * no corner chosen.
     */
    public static final int POSITION_DONT_USE = -2;
    public static final int POSITION_UNKNOWN = -1;
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_RIGHT = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;

    /**
     * Read by canShowPopJamBanner: under NO_IAP the banner is refused once stateUserRemoveAds
     * returns 1; under IAP, or any unknown rule value, it is allowed.
     */
    public static final int POPJAM_RULE_SHOW_BANNER_NO_IAP = 0;
    public static final int POPJAM_RULE_SHOW_BANNER_IAP = 1;


    /**
     * Static, so setPosition must run before the constructor for the default layout to be chosen;
     * the starting POSITION_DONT_USE means no default button.
     */
    private static int mButtonPosition = POSITION_DONT_USE;
    /**
     * Until setTypeBannerPopJam is called, canShowPopJamBanner returns false for every type except
     * -1.
     */
    private static int mTypeBannerPopJam = -1;
    private static int mRuleBannerPopJam = POPJAM_RULE_SHOW_BANNER_IAP;
    /**
     * Empty means not fetched yet; getVideoFeedUrl asks native code again on each call while it
     * stays empty.
     */
    private static String mVideoFeedUrl = "";

    private ViewGroup mLayoutPopJam = null;
    private RelativeLayout mMainLayout = null;
    private ViewGroup mButtonPopJam = null;
    private Activity mActivity;

    public Android_PopJam(Activity mainActivity, RelativeLayout mainLayout ){
        mActivity = mainActivity;
        mMainLayout = mainLayout;

        // The host activity must be an Android_F2F or these casts throw ClassCastException; a
        // negative id means the host supplies no layout.
        int layoutId = ((Android_F2F)Android_Utils.getActivity()).getPopJamMainLayout();
        int buttonId = ((Android_F2F)Android_Utils.getActivity()).getPopJamButtonLayout();

        LayoutInflater localLayoutInflater = (LayoutInflater) Android_Utils.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutId >= 0 && buttonId >= 0 ){
            // The main layout is given only for layout params and the view is not attached here;
            // setVisibleButton attaches it later.
            mLayoutPopJam = (ViewGroup) mActivity.getLayoutInflater().inflate(layoutId, mMainLayout, false);
            mButtonPopJam = mLayoutPopJam.findViewById(buttonId);
        }
        else if(mButtonPosition > POSITION_UNKNOWN){
            // The stock layout holds one container per corner and getPositionID picks one. If
            // neither branch runs, both views stay null, no button is built and only the init
            // callback fires.
            mLayoutPopJam = (ViewGroup)localLayoutInflater.inflate(R.layout.popjam_button_default_layout, null);
            mButtonPopJam = mLayoutPopJam.findViewById(this.getPositionID());
        }

        if( mLayoutPopJam != null ){
            // Children of the overlay can never take focus.
            mLayoutPopJam.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );
        }

        if( mButtonPopJam != null ){
            mButtonPopJam.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );
            View child = localLayoutInflater.inflate(R.layout.button_popjam, null);

            int offset_top = 10;
            int offset_bottom = 10;

            // On API 23 and below the container aligns by corner, and only on API 22 and below do
            // the offsets change. Example: if convertDpToPixel(20) gives 40 px, a top corner gets
            // top (int)(-40*2.5) = -100 and bottom -40; any other position, including a
            // host-supplied layout, takes the bottom branch with the values swapped.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                int offset = Android_Utils.convertDpToPixel(20.0f);
                if(mButtonPosition == POSITION_TOP_LEFT || mButtonPosition == POSITION_TOP_RIGHT){
                    ((RelativeLayout)mButtonPopJam).setGravity(Gravity.TOP);
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        offset_top = (int)(-offset * 2.5f);
                        offset_bottom = -40;
                    }
                }
                else{
                    ((RelativeLayout)mButtonPopJam).setGravity(Gravity.BOTTOM);
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        offset_top = -40;
                        offset_bottom = (int)(-offset * 2.5f);
                    }
                }
            }

            // The left display-cutout inset, passed through convertPixelsToDp, is added to the 10
            // px left padding so the button sits right of a left cutout.
            int offsetSafeLeft = (int)Android_Utils.convertPixelsToDp(Android_Utils.getDisplayCutout( Android_Utils.SAFE_AREA_LEFT ));

            child.setPadding(offsetSafeLeft + 10, offset_top, 10, offset_bottom);
            // Lets the child draw past the container's bounds when negative padding pushes it out.
            mButtonPopJam.setClipChildren( false );

            mButtonPopJam.addView(child);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Android_PopJam.this.onOpenPopJam();
                }
            });
            // On API 22 and below the button is also drawn at 60% size in both axes.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                child.setScaleX(0.6f);
                child.setScaleY(0.6f);
            }
        }

        // Sent on every construction, whether or not a button was built.
        F2FAndroidJNI.callbackPopJam(POPJAM_INIT);

    }

    /**
     * Only stores the value, with no range check; it affects instances built afterwards and always
     * returns S_OK.
     */
    public static  RESULT setPosition(int position){
        mButtonPosition = position;
        return RESULT.S_OK;
    }

    public static int getPosition(){
        return mButtonPosition;
    }

    public static int getTypeBannerPopJam(){
        return mTypeBannerPopJam;
    }
    public static void setTypeBannerPopJam(int typePopJam){
        mTypeBannerPopJam = typePopJam;
    }
    public static void setRuleBannerPopJam(int rule){
        mRuleBannerPopJam = rule;
    }

    /**
     * False when the type differs from the stored one or the age check passes; otherwise the rule
     * decides.
     */
    public static boolean canShowPopJamBanner(int typePopJam){
        if(typePopJam != mTypeBannerPopJam)
            return false;

        if(Android_Age.isEnoughAge() == true)
            return false;

        switch (mRuleBannerPopJam){
            case POPJAM_RULE_SHOW_BANNER_IAP:
                return true;
            case POPJAM_RULE_SHOW_BANNER_NO_IAP:
                if(Android_IAB.stateUserRemoveAds() != 1)
                    return true;
                else
                    return false;
            default:
                return true;
        }
    }

    /**
     * Called from the activity's onStart; the first non-empty native value is kept for later
     * calls.
     */
    protected static String getVideoFeedUrl(){
        if(mVideoFeedUrl.isEmpty()){
            mVideoFeedUrl = F2FAndroidJNI.getPopJamVideoFeedUrl();
        }

        return mVideoFeedUrl;
    }

    /**
     * Any value other than the first three corners, negatives included, maps to the bottom-right
     * container; the constructor calls this only when mButtonPosition is above POSITION_UNKNOWN.
     */
    private int getPositionID(){
        int positionId = R.id.top_left_position;

        if(mButtonPosition == POSITION_TOP_LEFT){
            positionId = R.id.top_left_position;
        }
        else if(mButtonPosition == POSITION_TOP_RIGHT){
            positionId = R.id.top_right_position;
        }
        else if(mButtonPosition == POSITION_BOTTOM_LEFT){
            positionId = R.id.bottom_left_position;
        }
        else{
            positionId = R.id.bottom_right_position;
        }

        return positionId;
    }



    /**
     * Showing does nothing and returns S_OK; hiding forwards to onClosePopJam, which closes the
     * activity only when it is fully visible.
     */
    public RESULT setVisiblePopJam(boolean bVisible){
        if(bVisible == true){

        }
        else{
            return this.onClosePopJam(); //force close it
        }

        return RESULT.S_OK;
    }

    /**
     * Three checks run on the caller's thread in order: no corner set, no layout, then the age
     * gate. A negative position is refused even when the host supplied a layout. The change itself
     * happens in the runOnUiThread callback, so S_OK does not report whether attaching worked.
     */
    public RESULT setVisibleButton(boolean bVisible){
        if(mButtonPosition <= -1){
            return RESULT.S_NOT_EXIST;
        }

        if( mLayoutPopJam == null ){
            return RESULT.S_NULL_POINTER;
        }

        if(Android_Age.isEnoughAge() == true){
            return RESULT.S_FAILED;
        }

        // The flag travels in a map under IS_VISIBLE because the callback takes one map argument.
        Map<String, Object> newMap = new HashMap<>();
        newMap.put("IS_VISIBLE", bVisible);

        Android_Utils.runOnUiThread( newMap, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> functionParam) {
                boolean bVisible = false;
                try{
                    // A missing key gives null, and unboxing null throws NullPointerException,
                    // which ends the callback with no change.
                    bVisible = (Boolean)functionParam.get("IS_VISIBLE");
                }
                catch(NullPointerException e) {
                    return null;
                }

                if(mLayoutPopJam.getParent() == null) {
                    // The layout is attached lazily in the PopJam slot; if attaching fails,
                    // visibility is left alone.
                    boolean result = Android_Utils.addToMainView(mMainLayout, mLayoutPopJam, Android_F2F.VIEW_IDX_POPJAM);
                    if(result == false){
                        return null;
                    }
                }


                if(mLayoutPopJam ==  null){
                    return null;
                }

                // Native code hears of the change before the view changes; GONE, unlike INVISIBLE,
                // also frees the button's space.
                if(bVisible){
                    F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_APPEAR);
                    mLayoutPopJam.setVisibility(View.VISIBLE);
                }
                else{
                    F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_DISAPPEAR);
                    mLayoutPopJam.setVisibility(View.GONE);
                }

                return null;
            }
        });

        return RESULT.S_OK;
    }

    /**
     * RESULT works as a boolean here: S_OK only when the layout exists and is VISIBLE; GONE or
     * INVISIBLE give S_FAILED.
     */
    public RESULT isButtonVisible(){
        if(mLayoutPopJam == null){
            return RESULT.S_FAILED;
        }

        if(mLayoutPopJam.getVisibility() == View.VISIBLE){
            return RESULT.S_OK;
        }

        return RESULT.S_FAILED;
    }

    /**
     * Run by the button's click listener; it reports the click, then starts the activity from the
     * host activity.
     */
    public RESULT onOpenPopJam(){
        F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_CLICK);
        Android_PopJam_Activity.openPopJamActivity(mActivity);

        return RESULT.S_OK;
    }

    /**
     * Closing goes through the activity's onBackPressed so its WebView cleanup and HIDE callback
     * run. When the activity is not resumed nothing happens, and S_OK comes back either way.
     */
    public RESULT onClosePopJam(){
        if( Android_PopJam_Activity.isPopJamViewFullyVisible() && Android_PopJam_Activity.getPopJamActivity() != null ) {
            Android_PopJam_Activity.getPopJamActivity().onBackPressed();
            return RESULT.S_OK;
        }

        return RESULT.S_OK;
    }



}
