/*
 * Base for the app's fragments that sends a page-entry record each time a fragment resumes.
 * onResume calls pingBackEnterRecord, which picks a fixed page code from the concrete subclass
 * through an instanceof chain and stores it in the public pageID field. It then hands a
 * PingBackBean carrying that code to PingBackUtil. Subclasses also inherit the mAdapter field,
 * which this class never reads.
 */
package viva.reader.fragment;

import android.support.v4.app.Fragment;

import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.discover.DiscoverOfficialFragment;
import viva.reader.fragment.discover.DiscoverTotalFragment;
import viva.reader.fragment.guidance.GuidanceFragment;
import viva.reader.fragment.me.AboutFragment;
import viva.reader.fragment.me.FeedBackFragment;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.fragment.me.MessageCenterFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.fragment.me.MyContributeFragment;
import viva.reader.fragment.me.RecommendSoftFragment;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.fragment.me.WonderfulPartyFragment;
import viva.reader.fragment.search.SearchKeyExFragment;
import viva.reader.fragment.search.SearchResultExFragment;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.fragment.vote.VoteResultFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

public class BaseFragment extends Fragment {

    /**
     * Never cleared here, so a type the chain does not match keeps whatever value it had, and null
     * means no record is sent.
     */
    public String pageID;
    public TopicInfoListAdapter mAdapter;



    @Override
    public void onResume(){
        // Runs on every resume, so coming back to a page sends another entry record.
        pingBackEnterRecord();
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    private void pingBackEnterRecord() {

        // The first matching branch wins, and instanceof also matches subclasses, so a subclass of
        // a listed fragment gets that fragment's code.
        if (this instanceof DiscoverOfficialFragment) {
            pageID = "01103";
        }
        else if(this instanceof DiscoverTotalFragment){
            pageID ="01102";
        }
        else if(this instanceof MeFragmentNew) {

        }
        else if(this instanceof SettingFragment) {
            // When the application flag isFromSettingFragment is set, pageID is left as it was
            // instead of getting the settings code.
            if(!VivaApplication.isFromSettingFragment){
                pageID="01110";
            }

        }
        else if(this instanceof RecommendSoftFragment) {
            pageID="01111";

        }
        else if(this instanceof FeedBackFragment) {
            pageID="01113";

        }
        else if(this instanceof AboutFragment) {
            pageID="01114";

        }
        else if(this instanceof WonderfulPartyFragment) {
            pageID="01118";

        }
        else if(this instanceof MyContributeFragment) {
            pageID="01120";
        }
        else if(this instanceof MyCollectionFragment) {
            pageID="01119";

        }
        else if(this instanceof VoteFragment) {
            pageID="01139";
        }
        else if(this instanceof VoteResultFragment) {
            pageID="01140";
        }
        else if(this instanceof GuidanceFragment) {
            pageID="01100";
        }
        else if(this instanceof SearchKeyExFragment) {
            pageID="01104";
        }
        else if(this instanceof SearchResultExFragment) {
            pageID="01105";
        }
        else if(this instanceof MessageCenterFragment) {
            pageID="01116";
        }
        else if(this instanceof MessageCenterFragment) {
            pageID="01115";
        }

        // Types with no code send nothing.
        if(pageID != null) {
            PingBackBean pbb = new PingBackBean("00030001", "", pageID,"");
            PingBackUtil.JsonToString(pbb, getActivity());
        }
    }
}
