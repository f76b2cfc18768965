/*
 * Shows a vote and collects the user's choices. A background task fetches a VoteTitleModel for
 * voteId, then a ListView is built with a theme header, one row per VoteModel and, when the vote
 * has input fields, a final contact row, plus a footer that holds the vote button. Taps on options
 * in the picture grid or text list rows change the shared VoteModel state (resultList,
 * selectCount, lastPress and each option's count) and then re-run setButtonState. Pressing the
 * button validates, builds the submit string, sends it off the UI thread and swaps in
 * VoteResultFragment with the same model.
 */
package viva.reader.fragment.vote;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import viva.jcwb.R;
import viva.reader.adapter.vote.VoteContactAdapter;
import viva.reader.adapter.vote.VoteNoPictureAdapter;
import viva.reader.adapter.vote.VotePictureAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.vote.VoteInputModel;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.Base64;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.FixListViewUtil;
import viva.reader.widget.FixedGridView;
import viva.reader.widget.UtilPopups;

public class VoteFragment extends BaseFragment {

    private ListView vote_listView;
    private VoteAdapter voteAdapter;
    private ImageDownloader imageDownloader;
    private ArrayList<VoteModel> voteModels;
    private VoteTitleModel voteTitleModel;
    /**
     * Screen width in pixels, read in onCreateView and used to size the theme banner.
     */
    private int viewWidth;
    public HttpTask httpTask;
    /**
     * Keyed by ListView row position, so key 1 belongs to voteModels.get(0); a vote row reuses its
     * adapter whenever the row is drawn again.
     */
    private HashMap<Integer, VoteNoPictureAdapter> voteNoPictureAdapterHashMap;
    private HashMap<Integer, VotePictureAdapter> votePictureAdapterHashMap;
    /**
     * Created lazily by getViewInfo the first time the contact row is drawn. While it is null,
     * setButtonState does not count required inputs as missing.
     */
    private VoteContactAdapter voteContactAdapter;

    /**
     * Footer button, found in success and passed to setButtonState after each option tap.
     */
    public Button voteButton;
    /**
     * True when the vote has input fields; getView uses it to decide whether the last row is the
     * contact row.
     */
    private boolean hasContactInput;
    /**
     * Total rows returned by VoteAdapter.getCount: one theme row, one row per vote and, with
     * inputs, one contact row.
     */
    private int count;
    private String voteId;

    /**
     * voteId is stored on the instance and in the arguments Bundle.
     */
    public static VoteFragment newInstance(String voteId) {
        VoteFragment voteFragment = new VoteFragment();
        voteFragment.voteId = voteId;
        // The Bundle copy survives recreation of the fragment by the system, when the field would
        // be back to null; onCreateView reads it back in that case.
        Bundle args = new Bundle();
        args.putString("voteId", voteId);
        voteFragment.setArguments(args);

        return voteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote, null);
        vote_listView = (ListView) view.findViewById(R.id.vote_list);
        // Pixel width of the whole display, not of the container, so the banner spans the screen.
        viewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        imageDownloader = new ImageDownloader(getActivity(), new File("img"));
        // A new task is made on every onCreateView, so each new view reloads the vote from the
        // server.
        httpTask = new HttpTask();
        // The field is null after the system recreates the fragment, so the id comes from the
        // arguments set in newInstance.
        if (voteId == null && getArguments() != null) {
            voteId = getArguments().getString("voteId");
        }
        AppUtil.startTask(httpTask, new String[]{voteId});
        return view;
    }

    /**
     * Loads the vote off the UI thread and shows a loading dialog while the request runs. A result
     * code of 0 leads to success; any other code shows the network error toast.
     */
    class HttpTask extends AsyncTask<String, Void, Result<VoteTitleModel>> {
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        @Override
        protected void onPreExecute() {
            dia.show(getFragmentManager(), "vote");
        }

        @Override
        protected Result<VoteTitleModel> doInBackground(String... params) {
            return new HttpHelper().getVote(params[0]);
        }

        @Override
        protected void onPostExecute(Result<VoteTitleModel> voteTitleModelResult) {
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            dia.dismissAllowingStateLoss1();
            if (voteTitleModelResult.getCode() != 0) {
                fail();
            } else {
                success(voteTitleModelResult);
            }
        }
    }

    /**
     * Builds the whole list from the loaded model and must run before any row is drawn, since the
     * row code reads count, voteModels and the adapter maps set here.
     */
    private void success(Result<VoteTitleModel> voteTitleModelResult) {
        voteTitleModel = voteTitleModelResult.getData();
        // With inputs there is an extra contact row: three votes give count 5 (theme, three votes,
        // contact); without inputs the same three votes give count 4.
        if (voteTitleModel.getVoteInputTitleModel().getVoteInputModels().size() > 0) {
            count = voteTitleModel.getVoteModels().size() + 2;
            hasContactInput = true;
        } else {
            count = voteTitleModel.getVoteModels().size() + 1;
            hasContactInput = false;
        }

        voteModels = voteTitleModel.getVoteModels();

        voteAdapter = new VoteAdapter();
        // Both adapter caches are reset here, so rows built from an earlier model are not reused.
        votePictureAdapterHashMap = new HashMap<Integer, VotePictureAdapter>();
        voteNoPictureAdapterHashMap = new HashMap<Integer, VoteNoPictureAdapter>();

        voteAdapter = new VoteAdapter();
        View voteView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_vote_template02, null);
        // The footer is added before setAdapter; older ListView versions only accept footers added
        // before an adapter is set.
        vote_listView.addFooterView(voteView);
        vote_listView.setAdapter(voteAdapter);
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard if a view still has focus once the vote appears.
        if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getApplicationWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Any change of scroll state (start, fling, stop) hides the keyboard, so typing in the
        // contact row ends when the user scrolls.
        vote_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null) {
                    if (getActivity().getCurrentFocus().getApplicationWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        // The button lives in the footer, not in an adapter row, so it is never recycled and its
        // listener is set only once.
        voteButton = (Button) voteView.findViewById(R.id.vote_button);
        // Sets the first state: disabled while any vote has no selection.
        setButtonState(voteButton);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voteToServer();
            }
        });
    }

    private void fail() {
        UtilPopups.instance().showTextToast(getActivity(), R.string.error_net);
    }

    /**
     * Rows are built from fragment state, not from adapter data, so getItem and getItemId just
     * return the position.
     */
    class VoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The two paths differ only in whether the last position is the contact row.
            return hasContactInput ? getViewWithInput(position, convertView, parent)
                    : getViewWithoutInput(position, convertView, parent);

        }
    }

    private View getViewWithInput(int position, View convertView, ViewGroup parent) {
        // With count 5: position 0 is the theme, 4 is the contact row, and 1 to 3 are votes.
        return position == 0 ? getViewTheme(convertView) : position == count - 1 ? getViewInfo(
                position, convertView, parent) : getViewVote(position, convertView, parent);
    }

    private View getViewWithoutInput(int position, View convertView, ViewGroup parent) {
        return position == 0 ? getViewTheme(convertView) : getViewVote(position, convertView,
                parent);
    }

    /**
     * Header row with the banner image, title and an optional description.
     */
    private View getViewTheme(View convertView) {
        VoteItem04 voteItem04;
        // A recycled view is reused only when its root id shows it came from the theme layout;
        // otherwise a new one is inflated.
        if (convertView == null || convertView.getId() != R.id.vote_theme_layout) {
            voteItem04 = new VoteItem04();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_vote_template04, null);
            voteItem04.vote_theme = (ImageView) convertView.findViewById(R.id.vote_theme);
            voteItem04.vote_theme_title = (TextView) convertView.findViewById(R.id.vote_theme_title);
            voteItem04.vote_theme_desc = (TextView) convertView.findViewById(R.id.vote_theme_desc);
            convertView.setTag(voteItem04);
        } else {
            voteItem04 = (VoteItem04) convertView.getTag();
        }
        ViewGroup.LayoutParams layoutParams = voteItem04.vote_theme.getLayoutParams();
        layoutParams.width = viewWidth;
        // Keeps a 320:96 ratio; for example a 720 px wide screen gives a banner 216 px high.
        layoutParams.height = (int) (viewWidth * 96f / 320f);
        voteItem04.vote_theme.setLayoutParams(layoutParams);
        imageDownloader.download(voteTitleModel.getImage(), voteItem04.vote_theme);
        voteItem04.vote_theme_title.setText(voteTitleModel.getTitle());
        // A null description hides its TextView; GONE also frees its space.
        if (voteTitleModel.getDesc() != null) {
            voteItem04.vote_theme_desc.setVisibility(View.VISIBLE);
            voteItem04.vote_theme_desc.setText(voteTitleModel.getDesc());
        } else
            voteItem04.vote_theme_desc.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Builds a row holding the vote button from the footer layout, reusing a recycled view only
     * when its root id matches. Its click submits like the footer button.
     */
    private View getViewButton(int position, View convertView, ViewGroup parent) {
        VoteItem03 voteItem03;
        if (convertView == null || convertView.getId() != R.id.vote_button_layout) {
            voteItem03 = new VoteItem03();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_vote_template02, null);
            voteItem03.button = (Button) convertView.findViewById(R.id.vote_button);
            convertView.setTag(voteItem03);
        } else {
            voteItem03 = (VoteItem03) convertView.getTag();
        }
        voteItem03.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voteToServer();
            }
        });
        return convertView;
    }

    // 投票按钮状态判断
    public void setButtonState(Button button) {
        // Enables the button when every vote has at least one selection and no required input in
        // the contact adapter is empty; a null button is ignored.
        if (button != null) {
            boolean isCanVote = true;
            // One vote with selectCount 0 is enough to disable the button, so the loop stops
            // there.
            for (VoteModel voteModel : voteTitleModel.getVoteModels()) {
                if (voteModel.getSelectCount() <= 0) {
                    isCanVote = false;
                    break;
                }
            }

            // Input models and contactMap entries are matched by index, so input i is required and
            // empty when contactMap.get(i) is null.
            ArrayList<VoteInputModel> vims = voteTitleModel.getVoteInputTitleModel().getVoteInputModels();
            if (vims != null && vims.size() != 0) {
                for (int i = 0; i < vims.size(); i++) {
                    if (vims.get(i).getRequire() == 1) {
                        if (voteContactAdapter != null && voteContactAdapter.contactMap.get(i) == null) {
                            isCanVote = false;
                            break;
                        }
                    }
                }
            }

            if (isCanVote) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
            }
        }
    }

    /**
     * Submits only when validate passes, otherwise it shows the vote warning. For vote 7 with vote
     * 10 choosing options 101 and 103 and vote 11 choosing 201, detail becomes
     * "&id=7&encrypt=1&detail=10=101,103;11=201;"; without inputs the final ';' is then removed.
     */
    private void voteToServer() {
        if (validate()) {
            StringBuilder sb = new StringBuilder();
            sb.append("&id=").append(voteTitleModel.getId());
            sb.append("&encrypt=1");

            sb.append("&detail=");
            // calPercentages runs on each vote before its choices are written, so the models
            // passed to VoteResultFragment have had it applied.
            for (VoteModel vm : voteModels) {
                vm.calPercentages();
                sb.append(vm.getId() + "=");
                for (int i = 0; i < vm.getResultList().size(); i++) {
                    // resultList runs parallel to getVoteOptionModels: the index of a true entry
                    // picks the option id.
                    if (vm.getResultList().get(i).equals(true)) {
                        sb.append(vm.getVoteOptionModels().get(i).getId() + ",");
                    }
                }
                // Removes the trailing comma after the last chosen option id; this relies on
                // validate having required a selection in every vote.
                sb.deleteCharAt(sb.length() - 1);
                sb.append(";");
            }
            if (hasContactInput) {
                // info follows the last ';' of detail with no '&' in between.
                sb.append("info=");

                StringBuilder info = new StringBuilder();

                // Each input is written as its id, '=', then its value Base64 encoded with the
                // project's Base64 class, ending in ';'. An empty input leaves just "id=".
                for (int i = 0; i < voteContactAdapter.getCount(); i++) {
                    // 存id
                    info.append(voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(i).getId() + "=");
                    if (voteContactAdapter.contactMap.get(i) != null) {
                        byte[] result = Base64.encode(voteContactAdapter.contactMap.get(i).getBytes());
                        info.append(new String(result));
                    }
                    info.append(";");
                }
                // 删掉最后的；
                info.deleteCharAt(info.length() - 1);

                // The whole info string, ids and encoded values together, is encoded a second
                // time, and its bytes become the last part of para.
                byte[] info_byte = Base64.encode(info.toString().getBytes());

                sb.append(new String(info_byte));
            } else {
                // Without inputs nothing follows detail, so its trailing ';' is dropped.
                sb.deleteCharAt(sb.length() - 1);
            }
            final String para = sb.toString();
            // The submit runs in the background and its result is not awaited; the result screen
            // is shown at once.
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    new HttpHelper().submitVote(para);
                }
            });
            // The result fragment gets the same model, including option counts already changed
            // locally by the taps.
            VoteResultFragment voteResultFragment = VoteResultFragment.newInstance(voteTitleModel);
            AppUtil.replaceFrament(R.id.vote_fragment, getFragmentManager(), voteResultFragment, false);
        } else {
            UtilPopups.instance().showTextToast(getActivity(), R.string.vote_warn);
        }

        // This pingback is sent on every press, whether or not validation passed.
        PingBackBean pbb = new PingBackBean("011400003", "", "01139", "01140");
        PingBackUtil.JsonToString(pbb, getActivity());
    }

    /**
     * Checks the same rules as setButtonState: each vote needs a selectCount above 0, and each
     * required input needs a non-null contactMap entry at its index.
     */
    private boolean validate() {
        boolean isRight = true;
        for (VoteModel vm : voteModels) {
            if (vm.getSelectCount() <= 0) {
                isRight = false;
                break;
            }
        }
        ArrayList<VoteInputModel> vims = voteTitleModel.getVoteInputTitleModel().getVoteInputModels();
        if (vims != null && vims.size() != 0) {
            for (int i = 0; i < vims.size(); i++) {
                if (vims.get(i).getRequire() == 1) {
                    if (voteContactAdapter.contactMap.get(i) == null) {
                        isRight = false;
                    }
                }
            }
        }
        return isRight;
    }

    /**
     * Holder for the contact row, which nests a ListView.
     */
    class VoteItem01 {
        ListView listView;
    }

    /**
     * Holder shared by both vote templates; findView fills all four fields and the template
     * decides which list is shown.
     */
    class VoteItem02 {
        TextView vote_title;
        TextView vote_desc;
        FixedGridView vote_gridview;
        ListView vote_listview;
    }

    /**
     * Holder for the button row built by getViewButton.
     */
    class VoteItem03 {
        Button button;
    }

    /**
     * Holder for the theme header row.
     */
    class VoteItem04 {
        ImageView vote_theme;
        TextView  vote_theme_title;
        TextView  vote_theme_desc;
    }

    /**
     * Contact row: a ListView of input fields fed by one shared VoteContactAdapter.
     */
    private View getViewInfo(int position, View convertView, ViewGroup parent) {

        VoteItem01 voteItem01;
        if (convertView == null || convertView.getId() != R.id.vote_contact_list_layout) {
            voteItem01 = new VoteItem01();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_vote_template03, null);
            voteItem01.listView = (ListView) convertView.findViewById(R.id.vote_contact_list);
            convertView.setTag(voteItem01);
        } else {
            voteItem01 = (VoteItem01) convertView.getTag();
        }

        // The adapter is made once and then reused, so values kept in its contactMap stay when the
        // row is recycled and redrawn.
        if (voteContactAdapter == null) {
            voteContactAdapter = new VoteContactAdapter(getActivity(), voteTitleModel, VoteFragment.this);
        }
        voteItem01.listView.setAdapter(voteContactAdapter);
        // A ListView inside a list row is given a fixed height from its children so that all input
        // fields show.
        new FixListViewUtil().setListViewHeightBasedOnChildren(voteItem01.listView);

        return convertView;
    }

    // 判断选票模版类型
    private View getViewVote(int position, View convertView, ViewGroup parent) {
        // Row positions are shifted by one because position 0 is the theme header. Templates 1 and
        // 2 share the picture grid layout, and 3 and 4 share the text list layout. Any other
        // template gets the text list too.
        switch (voteTitleModel.getVoteModels().get(position - 1).getTemplate()) {
            case 1:
                convertView = getViewVote01(position, convertView, parent);
                break;
            case 2:
                convertView = getViewVote01(position, convertView, parent);
                break;
            case 3:
                convertView = getViewVote02(position, convertView, parent);
                break;
            case 4:
            default:
                convertView = getViewVote02(position, convertView, parent);
                break;
        }
        return convertView;
    }

    // 图片模版

    private View getViewVote01(final int position, View convertView, ViewGroup parent) {
        VoteItem02 voteItem02;
        // Picture grid template, used for templates 1 and 2. A recycled view is reused only when
        // its root id matches the grid layout.
        if (convertView == null || convertView.getId() != R.id.vote_template_layout_gridview) {
            voteItem02 = new VoteItem02();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_vote_template01_gridview, null);
            findView(voteItem02, convertView);
            convertView.setTag(voteItem02);
        } else {
            voteItem02 = (VoteItem02) convertView.getTag();
        }
        voteItem02.vote_title.setText(voteModels.get(position - 1).getTitle() + "");
        voteItem02.vote_gridview.setVisibility(View.VISIBLE);
        VotePictureAdapter votePictureAdapter;
        // One adapter per row position is created once and cached, so the grid keeps the same
        // VoteModel binding on later draws.
        if (votePictureAdapterHashMap.get(position) == null) {
            votePictureAdapter = new VotePictureAdapter(getActivity(), voteModels.get(position - 1));
            votePictureAdapterHashMap.put(position, votePictureAdapter);
        }
        // 透明选择器，去掉GridView点击时的选中背景
        voteItem02.vote_gridview.setSelector(new ColorDrawable(0x000000));
        voteItem02.vote_gridview.setAdapter(votePictureAdapterHashMap.get(position));
        voteItem02.vote_gridview.setFocusable(true);
        // The listener captures the row position, so every tap changes voteModels.get(position -
        // 1) directly.
        voteItem02.vote_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {

                RelativeLayout picture_bg;
                picture_bg = (RelativeLayout) view.findViewById(R.id.vote_item);
                // Type 2 is single choice: tapping the chosen option clears it, and tapping
                // another moves the choice from lastPress to the new one. Any other type allows
                // several choices up to maxnum.
                if (voteModels.get(position - 1).getType() == 2) {
                    Button target = (Button) view.findViewById(R.id.vote_item_picture_one);
                    // A second tap on a selected option removes both the selection and the
                    // option's own vote.
                    if (voteModels.get(position - 1).getResultList().get(itemPosition)) {
                        picture_bg.setSelected(false);
                        target.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(itemPosition, false);
                        voteModels.get(position - 1).selectCount--;
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count--;  // 票数减1
                    } else {
                        // lastPress is used as a child index of the grid to find the view of the
                        // previous choice and clear its highlight.
                        Button last = (Button) adapterView.getChildAt(voteModels.get(position - 1).getLastPress()).findViewById(R.id.vote_item_picture_one);
                        RelativeLayout layout = (RelativeLayout) adapterView.getChildAt(voteModels.get(position - 1).getLastPress()).findViewById(R.id.vote_item);
                        layout.setSelected(false);
                        last.setSelected(false);
                        target.setSelected(false);
                        if (voteModels.get(position - 1).getResultList().get(voteModels.get(position - 1).getLastPress())) {
                            // the option given up loses the vote it had been given
                            voteModels.get(position - 1).selectCount--;
                            voteModels.get(position - 1).getVoteOptionModels().get(voteModels.get(position - 1).getLastPress()).count--;
                        }
                        // The previous option is cleared whether or not it was set, then the new
                        // one is marked and recorded as lastPress, so at most one entry stays
                        // true.
                        voteModels.get(position - 1).getResultList().set(voteModels.get(position - 1).getLastPress(), false);
                        picture_bg.setSelected(true);
                        target.setSelected(true);
                        voteModels.get(position - 1).getResultList().set(itemPosition, true);
                        voteModels.get(position - 1).setLastPress(itemPosition);
                        voteModels.get(position - 1).selectCount++;
                        // The option count follows the user's own vote, so totals on the result
                        // screen already include it.
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count++;// 票数加1
                    }
                } else {
                    Button target1 = (Button) view.findViewById(R.id.vote_item_picture_more);
                    if (voteModels.get(position - 1).getResultList().get(itemPosition)) {
                        picture_bg.setSelected(false);
                        target1.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(itemPosition, false);
                        voteModels.get(position - 1).selectCount--;
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count--;
                    } else if (voteModels.get(position - 1).getSelectCount() >= voteModels.get(position - 1).getMaxnum()) {
                        Toast.makeText(getActivity(), R.string.vote_out_of_count, Toast.LENGTH_SHORT).show();
                    } else {
                        voteModels.get(position - 1).selectCount++;
                        picture_bg.setSelected(true);
                        target1.setSelected(true);
                        voteModels.get(position - 1).getResultList().set(itemPosition, true);
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count++;
                    }
                }
                // 重置button状态
                setButtonState(voteButton);

                // Each option tap sends a pingback, whatever the outcome.
                PingBackBean pbb = new PingBackBean("011400002", "", "01139", "");
                PingBackUtil.JsonToString(pbb, getActivity());
            }
        });

        return convertView;
    }

    // 文字列表模版

    private View getViewVote02(final int position, View convertView, ViewGroup parent) {
        VoteItem02 voteItem02;
        // Text list template, used for templates 3, 4 and any other value; reuse works as in the
        // grid template.
        if (convertView == null || convertView.getId() != R.id.vote_template_layout_listview) {
            voteItem02 = new VoteItem02();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_vote_template01_listview, null);
            findView(voteItem02, convertView);
            convertView.setTag(voteItem02);
        } else {
            voteItem02 = (VoteItem02) convertView.getTag();
        }
        voteItem02.vote_title.setText(voteModels.get(position - 1).getTitle());
        voteItem02.vote_listview.setVisibility(View.VISIBLE);
        VoteNoPictureAdapter voteNoPictureAdapter;
        // Same per-position caching as the picture grid, with its own map.
        if (voteNoPictureAdapterHashMap.get(position) == null) {
            voteNoPictureAdapter = new VoteNoPictureAdapter(getActivity(), voteModels.get(position - 1));
            voteNoPictureAdapterHashMap.put(position, voteNoPictureAdapter);
        }

        voteItem02.vote_listview.setAdapter(voteNoPictureAdapterHashMap.get(position));
        // The nested list gets a fixed height from its children so that every option shows in the
        // row.
        new FixListViewUtil().setListViewHeightBasedOnChildren(voteItem02.vote_listview);
        voteItem02.vote_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {

                // Same single choice rules as the grid, but only the check button's selected state
                // marks the choice.
                if (voteModels.get(position - 1).getType() == 2) {
                    Button target = (Button) view.findViewById(R.id.list_check_one);

                    if (voteModels.get(position - 1).getResultList().get(itemPosition)) {
                        target.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(itemPosition, false);
                        voteModels.get(position - 1).selectCount--;
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count--;  // 票数减1
                    } else {
                        // The previous choice is found by using lastPress as a child index of the
                        // nested list.
                        Button last = (Button) adapterView.getChildAt(voteModels.get(position - 1).getLastPress()).findViewById(R.id.list_check_one);
                        last.setSelected(false);
                        if (voteModels.get(position - 1).getResultList().get(voteModels.get(position - 1).getLastPress())) {
                            // the option given up loses the vote it had been given
                            voteModels.get(position - 1).selectCount--;
                            voteModels.get(position - 1).getVoteOptionModels().get(voteModels.get(position - 1).getLastPress()).count--;
                        }
                        // Clearing the old entry before setting the new one keeps at most one true
                        // entry for a single choice vote.
                        voteModels.get(position - 1).getResultList().set(voteModels.get(position - 1).getLastPress(), false);
                        target.setSelected(true);
                        voteModels.get(position - 1).getResultList().set(itemPosition, true);
                        voteModels.get(position - 1).setLastPress(itemPosition);
                        voteModels.get(position - 1).selectCount++;
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count++;// 票数加1
                    }
                } else {
                    Button target1 = (Button) view.findViewById(R.id.list_check_more);
                    if (voteModels.get(position - 1).getResultList().get(itemPosition)) {
                        target1.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(itemPosition, false);
                        voteModels.get(position - 1).selectCount--;
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count--;
                    } else if (voteModels.get(position - 1).getSelectCount() >= voteModels.get(position - 1).getMaxnum()) {
                        Toast.makeText(getActivity(), R.string.vote_out_of_count, Toast.LENGTH_SHORT).show();
                    } else {
                        voteModels.get(position - 1).selectCount++;
                        voteModels.get(position - 1).getResultList().set(itemPosition, true);
                        target1.setSelected(true);
                        voteModels.get(position - 1).getVoteOptionModels().get(itemPosition).count++;
                    }

                }
                // 重置button状态
                setButtonState(voteButton);

                PingBackBean pbb = new PingBackBean("011400002", "", "01139", "");
                PingBackUtil.JsonToString(pbb, getActivity());
            }
        });

        return convertView;
    }

    /**
     * Binds all four holder views whichever vote layout was inflated.
     */
    private void findView(VoteItem02 voteItem02, View convertView) {
        voteItem02.vote_title = (TextView) convertView.findViewById(R.id.vote_title);
        voteItem02.vote_gridview = (FixedGridView) convertView.findViewById(R.id.vote_gridview);
        voteItem02.vote_listview = (ListView) convertView.findViewById(R.id.vote_listview);
        voteItem02.vote_desc = (TextView) convertView.findViewById(R.id.vote_desc);

    }

    @Override
    public void onDestroyView() {
        // Cancelling the load keeps it from reaching onPostExecute and building rows into a view
        // that has been destroyed.
        if (httpTask != null) {
            httpTask.cancel(true);
        }

        super.onDestroyView();
    }
}
