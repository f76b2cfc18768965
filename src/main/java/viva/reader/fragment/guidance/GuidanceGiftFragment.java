/*
 * Pages through four guide images and ends the guide from the last page. Ending comes from a tap,
 * a long leftward fling, or a click on the last image, and each route calls the static
 * onDetachListener. Instances come from getInstance, which reuses one cached fragment and always
 * replaces the listener. The adapter tags each page with its position so pages can be found again
 * when removed.
 */
package viva.reader.fragment.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.jcwb.R;
import viva.reader.home.UpdateHuodongActivity;
import viva.reader.util.Log;

/**
 * new functions guide
 *
 */
public class GuidanceGiftFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "GuidanceGiftFragment";
    private ViewPager mViewPager;
    private static final boolean isShowUpdateActivity = false;// Whether the open screen display upgrade interface
    /**
     * Sets the page order and count; the last entry gets the last-page layout with a clickable
     * image.
     */
    private int[] guildArray = new int[]{R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04};
    private GestureDetector gestureDetector;
    /**
     * This is one shared instance and one static listener for the whole process. Each getInstance
     * call replaces the listener, and both fields are cleared when that instance is destroyed.
     */
    private static GuidanceGiftFragment mInstance = null;
    private static OnDetachListener onDetachListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_gradence_gift, null);
        mViewPager = (ViewPager) layout.findViewById(R.id.fragment_gradence_gift_pager);
        mViewPager.setAdapter(new ViewPagerAdapter());
        // The detector is fed from the pager's touch listener and only acts when the current page
        // is the last one.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                if (mViewPager.getCurrentItem() == guildArray.length - 1) {
                    if (onDetachListener != null) {
                        onDetachListener.onGuildDetach();
                    }
                }
                // Returning false leaves the tap for the pager and its child views to handle.
                return false;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling ends the guide only when it travels more than 100 px to the left faster
                // than 500 px/s. For example, on page index 3, a swipe from x=600 to x=400 at -800
                // px/s qualifies.
                if (mViewPager.getCurrentItem() == guildArray.length - 1 && (e2.getX() - e1.getX() < -100) && (velocityX < -500)) {
                    if (onDetachListener != null) {
                        onDetachListener.onGuildDetach();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            public boolean onDown(MotionEvent e) {
                Log.i("niaho", e.toString());
                return false;
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The detector returns true only for a qualifying fling, so only that gesture is
                // consumed before the pager sees it.
                return gestureDetector.onTouchEvent(event);
            }
        });
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the cached instance clears the shared fields, so destroying another instance cannot
        // wipe the newer listener.
        if (mInstance == this) {
            mInstance = null;
            onDetachListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first call creates the shared instance and later calls return it. Each call replaces the
     * listener, so the most recent caller is the one notified.
     */
    public static GuidanceGiftFragment getInstance(OnDetachListener lis) {
        if (mInstance == null) {
            mInstance = new GuidanceGiftFragment();
        }
        onDetachListener = lis;
        return mInstance;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These three image ids and R.id.enter all end the guide in the same way.
            case R.id.gradence_last_item_imageview:
            case R.id.gradence_last_item_togift_imageview:
            case R.id.gradence_last_item_imageview_one:
                if (onDetachListener != null) {
                    onDetachListener.onGuildDetach();
                }
                break;
            case R.id.enter:
                if (onDetachListener != null) {
                    onDetachListener.onGuildDetach();
                }
                break;
            case R.id.activity:
                // Opens UpdateHuodongActivity with request code 0; no result handling appears in
                // this class.
                Intent intent = new Intent(getActivity(), UpdateHuodongActivity.class);
                startActivityForResult(intent,0);
                break;

        }
    }

    public interface OnDetachListener {
        void onGuildDetach();
    }

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guildArray.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View v = null;
            // Only the last position inflates gradence_last_item, whose image routes clicks to
            // this fragment's onClick.
            if (position == guildArray.length - 1) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_last_item, null);
                ImageView iv = (ImageView) v.findViewById(R.id.gradence_last_item_imageview);
                iv.setImageResource(guildArray[position]);
                iv.setOnClickListener(GuidanceGiftFragment.this);
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_image_item, null);
                ImageView iv = (ImageView) v.findViewById(R.id.gradence_image_item_imageview);
                iv.setImageResource(guildArray[position]);

            }
            // The position tag lets destroyItem find this page later. The view is added to
            // mViewPager, which is the container the pager passes in.
            v.setTag(position);
            mViewPager.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Scans the container for the child tagged with this position, skips untagged
            // children, and removes only the first match.
            for (int i = 0; i < view.getChildCount(); i++) {
                View v = view.getChildAt(i);
                if (v.getTag() == null) {
                    continue;
                } else {
                    if (Integer.parseInt(v.getTag().toString()) == position) {
                        view.removeView(v);
                        break;
                    }
                }
            }
        }
    }
}
