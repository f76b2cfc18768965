/*
 * Adapter that draws two sections in one list, each starting with a header row. Row 0 heads the
 * user's own questions and row split heads everyone else's, with item cells in between and after.
 * getItemCount adds 2 to the list size for the two headers. onBindViewHolder and
 * ItemViewHolder.onClick both turn a row into a contents index the same way: position − 1 before
 * split and position − 2 after it. The owning fragment sets split and contents and then calls
 * notifyDataSetChanged.
 */
package lifetimes.questions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.util.DateUtil;

public class QuestionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<UserMedicalConsultation> contents ;   // list of mData
    /**
     * The default of 1 means the own section is empty, so rows 0 and 1 are both headers.
     */
    int split = 1;                      // split line position

    static final int TYPE_HEADER = 0;   // header type
    static final int TYPE_CELL = 1;     // normal type
    Context mContext;

    /**
     * contents may be null. getItemCount and onBindViewHolder both allow for that.
     */
    public QuestionRecyclerViewAdapter(Context context , List<UserMedicalConsultation> contents) {
        this.contents = contents;
        mContext = context;
    }

    /**
     * Expected to be the own-item count + 1, the row where the second header sits.
     */
    void setSplit(int s) {
        split = s;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Replaces the reference only. The caller must call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<UserMedicalConsultation> data) {
        contents = data;
    }
    //header ,content,header,content
    @Override
    public int getItemViewType(int position) {
        // Rows 0 and split are headers and every other row is a cell. For example, with split 4,
        // rows 0 and 4 are headers.
        return position == split || position == 0? TYPE_HEADER : TYPE_CELL;
    }

    @Override
    public int getItemCount() {
        // Always two more than the list size for the two header rows. With null contents only the
        // two headers are shown.
        return contents == null ? 2 : contents.size() + 2;
    }

    // Return the view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent ,int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_question_header , parent , false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ad , parent , false);
                holder = new ItemViewHolder(view);
                break;
            default:
                break;
        }
        return  holder ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder ,int position) {
        int t = getItemViewType(position);
        switch (t) {
            case TYPE_CELL:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (contents != null) {
                    // If current item is above the split line ,the index of content should be the position - 1
                    // Otherwise , it's position - 2
                    UserMedicalConsultation item = contents.get(position < split ? position - 1 : position - 2);
                    // Only the exact value "男" selects the male icon, the same rule
                    // QuestionFragment uses.
                    itemViewHolder.icon.setImageResource("男".equals(item.getSex()) ? R.drawable.male :
                            R.drawable.female);
                    // An empty name is shown as "匿名" (anonymous), and an empty solution as "no
                    // reply yet".
                    itemViewHolder.name.setText(TextUtils.isEmpty(item.getName()) ? "匿名":item.getName());
                    itemViewHolder.question.setText(item.getQuestion());
                    itemViewHolder.answer.setText(TextUtils.isEmpty(item.getSolution()) ? "暂无回复" : item.getSolution());
                    itemViewHolder.time.setText(mContext.getString(R.string.lt_time,
                            DateUtil.getTimeLTQuestion(item.getCtime())));
                    itemViewHolder.title.setText(TextUtils.isEmpty(item.getEqs()) ?
                            item.getQuestion(): item.getEqs());
                }
                break;
            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                String name = "我的提问";
                String empty = "您尚未咨询过，点击提问咨询专家";
                // The own-section empty message shows only on row 0 when split is 1, meaning the
                // user has no questions. Visibility is set on every bind because holders are
                // recycled.
                headerViewHolder.empty.setVisibility(split == 1 && position == 0? View.VISIBLE:View.GONE);
                if (position == split) {
                    name = "其他咨询";
                    empty = "暂无其他咨询";
                    // The second header shows its empty message only when split equals 1 + the
                    // list size, so no rows follow it. For example, with 3 own items and 3 in
                    // total, split is 4 and the message is visible.
                    headerViewHolder.empty.setVisibility(split == 1 + (contents == null? 0 : contents.size())
                    && position == split ? View.VISIBLE:View.GONE);
                }
                headerViewHolder.name.setText(name);
                headerViewHolder.empty.setText(empty);
                break;
            default:
                break;
        }
    }
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView name , question , title , time , answer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.q_icon);
            name = (TextView)itemView.findViewById(R.id.q_name);
            time = (TextView)itemView.findViewById(R.id.q_time);
            question = (TextView)itemView.findViewById(R.id.q_content);
            answer = (TextView)itemView.findViewById(R.id.q_reply);
            title = (TextView)itemView.findViewById(R.id.q_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the row as currently laid out, so the index matches what the user tapped.
            int position = getLayoutPosition();
            // Header rows 0 and split are ignored. For example, with split 4, row 6 reports index
            // 6 − 2 = 4.
            if (mOnItemClickListener != null && position != 0 & position != split) {
                mOnItemClickListener.onItemClick(position < split? position - 1 : position - 2);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name , empty; // name is the split line title, empty shows whether there are own or other questions
        public HeaderViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.q_name);
            empty = (TextView)itemView.findViewById(R.id.q_empty);
            itemView.setOnClickListener(this);
        }

        /**
         * Header taps are consumed and do nothing.
         */
        @Override
        public void onClick(View v) {
        }
    }


    //=======================Item click listener=============================
    public static interface OnItemClickListener {
        /**
         * Receives an index into the adapter's contents list, not the adapter row position.
         */
        public void onItemClick(int position);
    }

    /**
     * May be null. onClick checks it before each callback.
     */
    OnItemClickListener mOnItemClickListener;
}
