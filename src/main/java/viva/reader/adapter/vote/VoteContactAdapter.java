/*
 * Binds one row per vote input model to one of three row layouts: a free-text field for types 1
 * and 5, a radio group for type 2, and a spinner for types 3 and 4. Every answer the user gives is
 * written to contactMap under the row position. Radio and spinner rows also record the checked
 * view id or the selected index in spannerMap, so a rebound row can restore its choice. Each
 * change calls voteFragment.setButtonState with voteFragment.voteButton. A recycled view is reused
 * only when its root id matches the template being bound; otherwise a new layout is inflated with
 * its holder stored as the tag.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.HashMap;

import viva.jcwb.R;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.meta.vote.VoteInputModel;
import viva.reader.meta.vote.VoteTitleModel;

public class VoteContactAdapter extends BaseAdapter {
	private Context context ;
	private VoteTitleModel voteTitleModel ;
	/**
	 * Answer text keyed by row position; a position with no entry counts as unanswered. Radio and
	 * spinner rows store the chosen option's text here.
	 */
	public HashMap<Integer,String> contactMap ; 
	/**
	 * Keyed by row position: for radio rows the checked RadioButton's view id, for spinner rows
	 * the selected index. Text rows never write it.
	 */
	private HashMap<Integer,Integer> spannerMap;
	private VoteFragment voteFragment;
	public VoteContactAdapter(Context context ,VoteTitleModel voteTitleModel,VoteFragment voteFragment){
		this.context = context ; 
		this.voteTitleModel = voteTitleModel ;
		contactMap = new HashMap<Integer,String>();
		spannerMap = new HashMap<Integer,Integer>();
		this.voteFragment = voteFragment;
		
	}
	
	@Override
	public int getCount() {
		// One row per input model, in list order; positions index the same list in every getView
		// method.
		return voteTitleModel.getVoteInputTitleModel().getVoteInputModels().size() ;
	}

	@Override
	public Object getItem(int position) {
		return position ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    // Any type other than 1 to 5 matches no case, so convertView is returned exactly as passed
	    // in, without binding.
	    switch(voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position).getType()){
	    	case 1: convertView = getView01(position, convertView, parent);break;
	    	case 2: convertView = getView02(position, convertView, parent);break;
	    	case 3: convertView = getView03(position, convertView, parent);break;
	    	case 4: convertView = getView03(position, convertView, parent);break;
	    	case 5: convertView = getView01(position, convertView, parent);break;
	    	default:	    		
	    }
	    return convertView ; 
	}

	public View getView01(final int position , View convertView, ViewGroup parent){

		final Item01 item;
		// Rows from the other templates have a different root id, so only a holder made by this
		// method is cast to Item01.
		if(convertView != null && convertView.getId() == R.id.vote_contact_template01_layout){
			item = (Item01) convertView.getTag() ; 
		
		}else {
			item = new Item01() ; 
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_vote_contact_template01, null);
			item.vote_contact_template01_edittext = (EditText) convertView.findViewById(R.id.vote_contact_template01_edittext);
			convertView.setTag(item);
		}
		VoteInputModel voteInputModelTem=voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position);
		// Verify codes 4 and 5 both give a number keyboard. A code outside 1 to 6 sets nothing, so
		// the EditText keeps whatever input type it had from an earlier bind.
		if(voteInputModelTem.getVerify()==2){
			item.vote_contact_template01_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else if(voteInputModelTem.getVerify()==4){
			item.vote_contact_template01_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(voteInputModelTem.getVerify()==1){
			item.vote_contact_template01_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if(voteInputModelTem.getVerify()==6){
			item.vote_contact_template01_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		}else if(voteInputModelTem.getVerify()==3){
			item.vote_contact_template01_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		}else if(voteInputModelTem.getVerify()==5){
				item.vote_contact_template01_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// setFilters replaces all existing filters; a maxLen of 11, for example, stops input after
		// 11 characters.
		InputFilter[] filters={new InputFilter.LengthFilter(voteInputModelTem.getMaxLen())};
		item.vote_contact_template01_edittext.setFilters(filters);
		// The old watcher captured an earlier position, so it must be detached before setText
		// below or the restored text would be written to that other position's answer.
		if(item.textWatcher != null){
			item.vote_contact_template01_edittext.removeTextChangedListener(item.textWatcher);
		}
		// With no stored answer the text is cleared and only the hint is shown.
		if(contactMap.get(position) == null){
			item.vote_contact_template01_edittext.setText("");
			item.vote_contact_template01_edittext.setHint(voteInputModelTem.getDisp());
		}else {
			item.vote_contact_template01_edittext.setText(contactMap.get(position));
		}
	
		// A new watcher is added on every bind; the one from the previous bind is removed above.
		item.textWatcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {			
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {			
				 // Empty text is never stored; clearing the field removes the answer from contactMap.
				 if(!item.vote_contact_template01_edittext.getText().toString().equals("")){
					 // Uses the position captured when this watcher was created, which is the row
					 // being bound now.
					 contactMap.put(position, item.vote_contact_template01_edittext.getText().toString());
				 }else {
					 contactMap.remove(position);
				 }
				 voteFragment.setButtonState(voteFragment.voteButton);
			}
			
		};
		item.vote_contact_template01_edittext.addTextChangedListener(item.textWatcher);

		return convertView  ;
	}
	/**
	 * Restores the checked button from spannerMap before attaching a fresh listener bound to this
	 * position.
	 */
	public View getView02(final int position ,View convertView , ViewGroup parent){
		final Item02 item;
		if (convertView != null && convertView.getId() == R.id.vote_contact_template02_layout) {
            item =  (Item02) convertView.getTag();     
           
		}else {
			item = new Item02() ; 
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_vote_contact_template02, null);
			item.radioGroup = (RadioGroup) convertView.findViewById(R.id.vote_radio_group);
			item.radioButton1 = (RadioButton) convertView.findViewById(R.id.vote_contact_radio1);
			item.radioButton2 = (RadioButton) convertView.findViewById(R.id.vote_contact_radio2);
			item.radioButton3 = (RadioButton) convertView.findViewById(R.id.vote_contact_radio3);
			item.radioButton4 = (RadioButton) convertView.findViewById(R.id.vote_contact_radio4);
			convertView.setTag(item);
		}
		// The pipe is escaped because split takes a regex; "Yes|No" gives two options.
		String []content = voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position).getValue().split("\\|"); 
		// Detached first so setChecked or clearCheck below does not reach the previous listener,
		// which would record the answer under its old position.
		item.radioGroup.setOnCheckedChangeListener(null);
		if(spannerMap.get(position) != null ){
			// The stored value is a view id, looked up in this row's own view to find the button
			// to check.
			RadioButton radioButton = (RadioButton) convertView.findViewById(spannerMap.get(position));
			radioButton.setChecked(true);
		}else {
			item.radioGroup.clearCheck();
		}
		item.radioButton2.setVisibility(View.VISIBLE);
		item.radioButton3.setVisibility(View.VISIBLE);
		item.radioButton4.setVisibility(View.VISIBLE);
		switch (content.length) {
		case 1:
			item.radioButton1.setText(content[0]);
			item.radioButton2.setVisibility(View.GONE);
			item.radioButton3.setVisibility(View.GONE);
			item.radioButton4.setVisibility(View.GONE);
			break;
		case 2 :
			item.radioButton1.setText(content[0]);
			item.radioButton2.setText(content[1]);
			item.radioButton3.setVisibility(View.GONE);
			item.radioButton4.setVisibility(View.GONE);
			break;
		case 3:
			item.radioButton1.setText(content[0]);
			item.radioButton2.setText(content[1]);
			item.radioButton3.setText(content[2]);
			item.radioButton4.setVisibility(View.GONE);
			break;
		case 4: 
			item.radioButton1.setText(content[0]);
			item.radioButton2.setText(content[1]);
			item.radioButton3.setText(content[2]);
			item.radioButton4.setText(content[3]);
			break;
		// With more than four options only the first four are shown. Buttons hidden in an earlier
		// bind are made visible again before the switch.
		default:
			item.radioButton1.setText(content[0]);
			item.radioButton2.setText(content[1]);
			item.radioButton3.setText(content[2]);
			item.radioButton4.setText(content[3]);
			break;
		}	
		item.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				// Both maps are updated together: the button text as the answer and the view id
				// for restoring the check on rebind.
				contactMap.put(position, rb.getText().toString()) ;
				spannerMap.put(position, checkedId) ;
				voteFragment.setButtonState(voteFragment.voteButton);
			}
		});
		
		return convertView ;
	}
	
	/**
	 * Fills a spinner from the pipe-separated value and restores the last selected index; used for
	 * types 3 and 4.
	 */
	private View getView03(final int position , View convertView , final ViewGroup parent){
		final Item03 item ;
		if(convertView != null && convertView.getId() == R.id.vote_contact_template03_layout){
			item = (Item03) convertView.getTag() ;
		}else {
			item =  new Item03() ; 
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_vote_contact_template03, null);
			item.vote_contact_template03_spinner = (Spinner) convertView.findViewById(R.id.vote_contact_template03_spinner);
			convertView.setTag(item);
		}
		String [] spinnerData = voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position).getValue().split("\\|") ; 
		// A new adapter is built on every bind: items use the project's text layout, the dropdown
		// uses the platform's default item layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.fragment_vote_spinner_text,spinnerData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		item.vote_contact_template03_spinner.setAdapter(adapter);
	
		// contactMap and spannerMap are written together in onItemSelected, so a stored answer
		// implies a stored index.
		if(contactMap.get(position) != null){			
			item.vote_contact_template03_spinner.setSelection(spannerMap.get(position));
		}
		
		// Attached after the selection is restored; the listener uses the outer position and
		// ignores position01.
		item.vote_contact_template03_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position01, long id) {
			
				contactMap.put(position, item.vote_contact_template03_spinner.getSelectedItem().toString());
				// The selected index is stored so setSelection can restore it when the row is
				// bound again.
				spannerMap.put(position, item.vote_contact_template03_spinner.getSelectedItemPosition());
				voteFragment.setButtonState(voteFragment.voteButton);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
				
			}
			
		});
		return convertView ;
	}
	
	
	/**
	 * View holders kept in each row's tag; Item01 also keeps its current watcher so the next bind
	 * can remove it.
	 */
	class Item01{
		EditText vote_contact_template01_edittext;
		TextWatcher textWatcher;
	}
	
	class Item02{
		RadioButton radioButton1,radioButton2,radioButton3,radioButton4;
		RadioGroup radioGroup;
	}
	
	class Item03{
		Spinner vote_contact_template03_spinner;
	}
}
