/*
 * Adapts a list of Faq records to an ExpandableListView. Each question is a group, and its answer
 * is that group's single child. Each row is inflated only when no recycled view is given. At that
 * point it gets a font from the app's assets, and a view holder is stored in the row's tag.
 * Recycled rows then skip inflation and view lookup and are only rebound.
 */
package br.com.bravimex.nutrilite.ui.faq;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.models.Faq;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

/**
 * Adapter for showing the content of faq (questions and answers)
 *
 */
public class FaqAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Backing list, held by reference and not copied. Group positions index straight into it, so
	 * it must not be null.
	 */
	ArrayList<Faq> mFaqArrayList;
	Context mContext;
	Typeface mTypeface;
	
	public FaqAdapter(ArrayList<Faq> faqList, Context context) {
		this.mFaqArrayList = faqList;
		this.mContext = context;
		// Created once here and shared by every row this adapter inflates. A missing font asset
		// makes construction fail.
		this.mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Lig.ttf");
	}

	@Override
	public int getGroupCount() {
		return mFaqArrayList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, the answer, whatever the group position.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mFaqArrayList.get(groupPosition).question;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because the answer is the only child.
		return mFaqArrayList.get(groupPosition).answer;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflate and attach a holder only for a fresh row. A recycled convertView already carries
		// its holder in the tag, and its typeface was set when it was created.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_item, parent, false);
            ViewHolderParent holder = new ViewHolderParent(convertView);
            holder.vTitle.setTypeface(mTypeface);
            convertView.setTag(holder);
        }
		ViewHolderParent holder = (ViewHolderParent) convertView.getTag();
		
		// The icon is reset on every bind, because a recycled row may come from a group in the
		// other state. menos shows when the group is open, mais when it is closed.
		if(isExpanded) {
			holder.vImage.setImageResource(R.drawable.menos);
		} else {
			holder.vImage.setImageResource(R.drawable.mais);
		}

		// getGroup returns the question field, cast to CharSequence for setText.
		holder.vTitle.setText((CharSequence) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_item_child, parent, false);
            ViewHolderChild holder = new ViewHolderChild(convertView);
            holder.vText.setTypeface(mTypeface);
            convertView.setTag(holder);
        }
		ViewHolderChild holder = (ViewHolderChild) convertView.getTag();
		// Text is rebound on every call, since a recycled row still shows the previous group's
		// answer.
		holder.vText.setText((CharSequence) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers report as not selectable, so taps on a child row are not handled as selections.
		return false;
	}
	
	/**
	 * Holds a question row's icon and title. The constructor binds them from the inflated root
	 * through ButterKnife.
	 */
	static public class ViewHolderParent {
		
		@InjectView (R.id.image) ImageView vImage;
		@InjectView (R.id.title) TextView vTitle;

        public ViewHolderParent(View root) {
            ButterKnife.inject(this, root);
        }
	}
	
	/**
	 * Holds an answer row's text view, bound from the inflated root through ButterKnife.
	 */
	static public class ViewHolderChild {
		
		@InjectView (R.id.text) TextView vText;

        public ViewHolderChild(View root) {
            ButterKnife.inject(this, root);
        }
	}

	
}
