/*
 * Shows a focusable drop-down list of BaseItem labels, with its width taken from a dimension
 * resource. setListItems builds a fresh ListView and adapter for the given array and makes that
 * the content. Tapping a row reports its position to the OnPopupListener, if one is set, and
 * dismisses the popup. The adapter reads mAlign each time it binds a row, so setAlign affects rows
 * bound after the call.
 */
package global.ipl.daris.t1.iplcomponent.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import global.ipl.daris.t1.iplcomponent.R;
import global.ipl.daris.t1.iplcomponent.data.BaseItem;

import java.util.ArrayList;
import java.util.Arrays;

public class IplPopupWindow extends PopupWindow {
	private Context mContext;
	private OnPopupListener mListener;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	private int mAlign;

	public interface OnPopupListener {
		public void onSelectedItem(int position);
	}

	public IplPopupWindow(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public IplPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public IplPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	private void initView() {
		setFocusable(true);
		setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.popupwindow_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Left alignment keeps the gravity defined by the item layout; getView changes gravity
		// only for center and right.
		mAlign = ALIGN_LEFT;
	}

	public void setListItems(BaseItem[] items) {
		// Copies the array into a new list, so later changes to the caller's array do not reach
		// the adapter; a null array makes Arrays.asList throw.
		ArrayList<BaseItem> itemList = new ArrayList<BaseItem>(Arrays.asList(items));

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView listView = (ListView) inflater.inflate(R.layout.component_popupwindow_list, null);

		PopupWindowAdapter adapter = new PopupWindowAdapter(mContext,
				R.layout.component_popupwindow_list_item, itemList);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(mPopupWindowItemClickListener);

		// Each call replaces the previous list view, so items are never appended to an existing
		// list.
		setContentView(listView);
	}

	public void setPopupListener(OnPopupListener listener) {
		mListener = listener;
	}

	public void setAlign(int align) {
		mAlign = align;
	}

	private AdapterView.OnItemClickListener mPopupWindowItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			if (mListener != null) {
				mListener.onSelectedItem(position);
			}
			dismiss();
		}
	};

	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ListView Adapter
	 */
	private class PopupWindowAdapter extends ArrayAdapter<BaseItem> {
		private ArrayList<BaseItem> mItems;

		public PopupWindowAdapter(Context context, int resource,
			ArrayList<BaseItem> items) {
			super(context, resource, items);
			mItems = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			// A recycled row keeps whatever state it had when last bound, which is why the
			// divider's visibility is set in both directions below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.component_popupwindow_list_item, null);
			}

			BaseItem item = mItems.get(position);
			if (item != null) {
				TextView listText = (TextView) convertView.findViewById(R.id.list_text);

				if (listText != null) {
					String text = item.getText();
					// When the text is null, the label falls back to the string resource id from
					// getTextId.
					if (text != null) {
						listText.setText(item.getText());
					} else {
						listText.setText(item.getTextId());
					}

					if (mAlign == ALIGN_CENTER) {
						listText.setGravity(Gravity.CENTER);
					} else if (mAlign == ALIGN_RIGHT) {
						listText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
				}

				View lineView = convertView.findViewById(R.id.list_line);
				// The divider is hidden only on the last row. Example: with 3 items, positions 0
				// and 1 show it and position 2 hides it.
				if (position == mItems.size() - 1) {
					lineView.setVisibility(View.INVISIBLE);
				} else {
					lineView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		public int getItemCount() {
			return mItems.size();
		}
	}
}
