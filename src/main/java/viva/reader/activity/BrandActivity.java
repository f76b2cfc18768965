/*
 * Shows a brand or subscription page by hosting BrandFragment. The invoke overloads pack the
 * subscription id, type and user id into intent extras. onCreate reads those extras, using 0 for
 * any that are absent, builds a Subscription through the current user, and hands the whole extras
 * bundle, plus showtop and the Subscription, to the fragment as its arguments.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.BrandFragment;
import viva.reader.meta.guidance.Subscription;

public class BrandActivity extends BaseFragmentActivity {
    /**
     * The flag is static and is written only by the overloads that take isFromHotMedia, so the
     * other invoke overloads leave the previous value in place.
     */
    public static boolean isFromHotMedia = false;
    Subscription sub;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        Bundle extras = getIntent().getExtras();
        int id = 0;
        int type = 0;
        int uid = 0;
        if (extras != null) {
            id = extras.getInt("subid");
            type = extras.getInt("subtype");
            uid = extras.getInt("userid");
        } else {
            // Without extras, an empty bundle is created so that showtop and the subscription can
            // still be passed to the fragment.
            extras = new Bundle();
        }
        extras.putBoolean("showtop", true);
        // The Subscription is built from the three ids. For the brandid-only launch all three are
        // 0, because Bundle.getInt returns 0 for missing keys.
        sub = VivaApplication.getUser(this).newSubscription(id, type, uid);
        extras.putSerializable("subscription_key", sub);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BrandFragment mBrandFragment = new BrandFragment();
        // The fragment receives every incoming extra, including frommagremit and brandid when they
        // are present.
        mBrandFragment.setArguments(extras);
        // replace swaps out any fragment already in the frame instead of stacking a second one.
        ft.replace(R.id.activity_brand_frame, mBrandFragment);
        ft.commit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static void invoke(Context context, Subscription sub, boolean isFromHotMedia) {
        invoke(context, sub, isFromHotMedia, false);
    }

    public static void invoke(Context context, Subscription sub, boolean isFromHotMedia, boolean comeFromMagRemit) {
        BrandActivity.isFromHotMedia = isFromHotMedia;
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        // The frommagremit flag is not read by this activity, and it reaches BrandFragment only
        // through the arguments bundle.
        bundle.putBoolean("frommagremit", comeFromMagRemit);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    public static void invoke(Context context, Subscription sub) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    public static void invoke(Context context, int bid, int type, int userid) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", bid);
        bundle.putInt("subtype", type);
        bundle.putInt("userid", userid);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * This overload sends only brandid and no subid, subtype or userid, so onCreate builds the
     * subscription from zeros.
     */
    public static void invoke(Context context, int brandid) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("brandid", brandid);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }
}
