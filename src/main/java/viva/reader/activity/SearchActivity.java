package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.search.SearchKeyExFragment;
import viva.reader.fragment.search.SearchResultExFragment;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.UtilPopups;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, SearchKeyExFragment.SearchKeyItemClickListener {

    private EditText editText;
    private TextView search_activity_search;
    private TextView search_activity_inputkeyword_left;
    private RelativeLayout search_activity_inputkeyword_layout;

    /**
     * Order matters: the popup position indexes this array, onItemClick maps labels to search
     * types, and getView maps those types back to positions.
     */
    private String[] tag = {"全部", "频道", "杂志", "自媒体", "文章", "图集"};
    private PopupWindow popupWindow;
    private int width;
    private HttpTask httpTask;
    private int page = 0;
    private static final int SEARCH_KEY_PAGE = 1;
    private static final int SEARCH_RESULT_PAGE = 2;

    /**
     * Search category sent to the server: 0 all, 1 channel, 2 magazine, 3 article, 4 gallery, 5
     * self-media; self-media sits at position 3 but has type 5.
     */
    private int type = 0;

    private static final String SEARCH_AD = "search_ad";
    public static final String SEARCH_AD_ID = "ad_id";
    public static final String SEARCH_AD_SHOW_URL = "ad_show_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        page = SEARCH_KEY_PAGE;
        initSearch();
        initFragment();
    }

    public static void invoke(Context ct, String ad, String id, String adshowurl) {
        Intent intent = new Intent();
        intent.setClass(ct, SearchActivity.class);
        if (ad != null) {
            intent.putExtra(SEARCH_AD, ad);
            intent.putExtra(SEARCH_AD_ID, id);
            intent.putExtra(SEARCH_AD_SHOW_URL, adshowurl);
        }
        ct.startActivity(intent);
    }

    SearchKeyExFragment searchKeyFragment;
    SearchResultExFragment searchResultExFragment;

    public void initFragment() {
        searchKeyFragment = SearchKeyExFragment.newInstance();
        AppUtil.replaceFrament(R.id.search_fragment, getSupportFragmentManager(), searchKeyFragment, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * From the result page, back returns to a fresh key page instead of leaving; from the key page
     * it cancels the key fragment's task and closes.
     */
    @Override
    public void onBackPressed() {
        if (page == SEARCH_RESULT_PAGE) {
            page = SEARCH_KEY_PAGE;
            searchKeyFragment = SearchKeyExFragment.newInstance();
            AppUtil.replaceFrament(R.id.search_fragment, getSupportFragmentManager(), searchKeyFragment, false);
        } else {
            searchKeyFragment.cancelTask();
            finish();
        }
    }

    public void initSearch() {
        width = getResources().getDisplayMetrics().widthPixels;
        findViewById(R.id.search_back).setOnClickListener(this);
        search_activity_inputkeyword_layout = (RelativeLayout) findViewById(R.id.search_activity_inputkeyword_layout);
        editText = (EditText) findViewById(R.id.search_activity_inputkeyword);
        editText.setOnClickListener(this);
        search_activity_search = (TextView) findViewById(R.id.search_activity_search);
        search_activity_search.setOnClickListener(this);
        search_activity_inputkeyword_left = (TextView) findViewById(R.id.search_activity_inputkeyword_left);
        search_activity_inputkeyword_left.setOnClickListener(this);
        findViewById(R.id.search_delete).setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!editText.getText().toString().equals("")) {
                    search_activity_search.setSelected(true);
                } else {
                    search_activity_search.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                break;
            case R.id.search_activity_inputkeyword_left:
                showPopupWindow();
                break;
            case R.id.search_activity_inputkeyword:
                editText.setCursorVisible(true);
                break;
            case R.id.search_delete:
                editText.setText("");
                break;
            case R.id.search_activity_search:
                search();
                break;
        }
    }

    @Override
    public void onSearchKeyItemClick(String key) {
        editText.setText(key);
        editText.setSelection(editText.getText().toString().length());
        PingBackBean pbb = new PingBackBean("011040003", "", "01104", "");
        PingBackUtil.JsonToString(pbb, this);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }
    }

    /**
     * Searches only when online and the trimmed keyword is not empty; a whitespace-only keyword
     * shows a toast instead, though the untrimmed text is what gets sent.
     */
    private void search() {
        if (NetworkUtil.isNetConnected(this)) {
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                editText.setCursorVisible(false);
                // 隐藏键盘
                hideSoftInput();

                // Cancels any search still in flight so that a stale result cannot replace the
                // fragment after a newer search.
                if (httpTask != null) {
                    httpTask.cancel(true);
                }
                httpTask = new HttpTask();
                // The task reads params[0] as the Integer type and params[1] as the String
                // keyword, so the argument order here must match doInBackground.
                AppUtil.startTask(httpTask, type, editText.getText().toString());
                // Logs the pingback only for a search started from the key page; a repeated search
                // from the result page is not reported.
                if (page == SEARCH_KEY_PAGE) {
                    String pageId = "01104";
                    PingBackBean pbb = new PingBackBean("011040001", "", pageId, "01105");
                    PingBackUtil.JsonToString(pbb, this);
                }
            } else {
                UtilPopups.instance().showTextToast(this, R.string.error_search_edittext);
            }
        } else {
            UtilPopups.instance().showTextToast(this, R.string.error_net);
        }
    }

    class HttpTask extends AsyncTask<Object, Void, Result<SearchResultModel>> {

        @Override
        protected void onPreExecute() {
            VivaApplication.config.showDialogP(R.string.search_now, SearchActivity.this);
        }

        @Override
        protected Result<SearchResultModel> doInBackground(Object... params) {
            int type = (Integer) params[0];
            String keyword = (String) params[1];
            return new HttpHelper().getSearchResult(type, keyword);
        }

        @Override
        protected void onPostExecute(Result<SearchResultModel> searchResultModelResult) {
            VivaApplication.config.dismissDialogP();
            // Any nonzero code is shown as a network error, whatever the server meant by it.
            if (searchResultModelResult.getCode() != 0) {
                UtilPopups.instance().showTextToast(SearchActivity.this, R.string.error_net);
            } else {
                success(searchResultModelResult);
            }
        }
    }

    /**
     * Hands the result fragment the keyword and the category label as they stand when the response
     * arrives, not as they were when the search started.
     */
    private void success(Result<SearchResultModel> searchResultModelResult) {
        page = SEARCH_RESULT_PAGE;
        searchResultExFragment = SearchResultExFragment.newInstance(searchResultModelResult.getData(),
                editText.getText().toString(),
                search_activity_inputkeyword_left.getText().toString());
        // Unlike the key page, the result page is added with the final flag set to true; back is
        // still handled by onBackPressed through the page field.
        AppUtil.replaceFrament(R.id.search_fragment, getSupportFragmentManager(), searchResultExFragment, true);
    }

    /**
     * The popup is built once on first use and toggled afterwards; only the first showing uses the
     * -20 horizontal offset.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_search_popup_window, null);
            ListView listView = (ListView) view.findViewById(R.id.search_tag_list);
            listView.setAdapter(new SearchTagAdapter());
            // The width is a third of the screen, for example 360 px on a 1080 px display.
            popupWindow = new PopupWindow(view, (int) (width * 0.33), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(search_activity_inputkeyword_layout, -20, 0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Matches on the label text, so renaming an entry in tag without updating this
                    // chain leaves type unchanged.
                    if (tag[position].equals("全部")) {
                        type = 0;
                    } else if (tag[position].equals("频道")) {
                        type = 1;
                    } else if (tag[position].equals("杂志")) {
                        type = 2;
                    } else if (tag[position].equals("自媒体")) {
                        type = 5;
                    } else if (tag[position].equals("文章")) {
                        type = 3;
                    } else if (tag[position].equals("图集")) {
                        type = 4;
                    }

                    search_activity_inputkeyword_left.setText(tag[position]);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    String reportId = "";
                    String pageId;

                    // The pingback ids depend on the current page and follow the popup position,
                    // not the search type.
                    if (page == SEARCH_RESULT_PAGE) {
                        pageId = "01105";
                        switch (position) {
                            case 0:
                                reportId = "011050005";
                                break;
                            case 1:
                                reportId = "011050001";
                                break;
                            case 2:
                                reportId = "011050002";
                                break;
                            case 3:
                                reportId = "011050014";
                                break;
                            case 4:
                                reportId = "011050003";
                                break;
                            case 5:
                                reportId = "011050004";
                                break;
                            default:
                                break;
                        }
                    } else {
                        pageId = "01104";
                        switch (position) {
                            case 0:
                                reportId = "011040008";
                                break;
                            case 1:
                                reportId = "011040004";
                                break;
                            case 2:
                                reportId = "011040005";
                                break;
                            case 3:
                                reportId = "011040009";
                                break;
                            case 4:
                                reportId = "011040006";
                                break;
                            case 5:
                                reportId = "011040007";
                                break;
                            default:
                                break;
                        }
                    }
                    PingBackBean pbb = new PingBackBean(reportId, "", pageId, "");
                    PingBackUtil.JsonToString(pbb, SearchActivity.this);
                }
            });
        } else {
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(search_activity_inputkeyword_layout);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    class SearchTagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tag.length;
        }

        @Override
        public Object getItem(int position) {
            return tag[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item;
            if (convertView == null) {
                item = new Item();
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.activity_search_popup_window_item, null);
                item.tv = (TextView) convertView.findViewById(R.id.search_tag_item);
                convertView.setTag(item);
            } else {
                item = (Item) convertView.getTag();
            }
            // Clears the selection first because recycled rows keep the selected state of their
            // earlier item.
            item.tv.setSelected(false);
            // Highlights the row whose position matches the current type, for example type 5
            // selects position 3.
            switch (type) {
                case 0:
                    if (position == 0) {
                        item.tv.setSelected(true);
                    }
                    break;
                case 1:
                    if (position == 1) {
                        item.tv.setSelected(true);
                    }
                    break;
                case 2:
                    if (position == 2) {
                        item.tv.setSelected(true);
                    }
                    break;
                case 3:
                    if (position == 4) {
                        item.tv.setSelected(true);
                    }
                    break;
                case 4:
                    if (position == 5) {
                        item.tv.setSelected(true);
                    }
                    break;
                case 5:
                    if (position == 3) {
                        item.tv.setSelected(true);
                    }
                    break;
            }
            item.tv.setText(tag[position]);
            return convertView;
        }

        class Item {
            TextView tv;
        }
    }

    /**
     * Cancels the pending search so its onPostExecute does not act on a finished activity.
     */
    @Override
    public void finish() {
        if (httpTask != null) {
            httpTask.cancel(true);
        }
        super.finish();
    }
}
