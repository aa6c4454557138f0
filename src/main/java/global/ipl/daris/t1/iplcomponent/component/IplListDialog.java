/*
 * Shows a titleless dialog holding a ListView of BaseItem labels and a button area, and reports
 * either the chosen row or the button press through OnDialogListener. The constructor inflates the
 * layout and caches the ListView. setListItems copies the items into mBaseItemList, installs a
 * DialogListAdapter and wires both row clicks and button-area clicks. Each click handler notifies
 * the listener from setDialogListener, if one is set, and then dismisses the dialog. The remaining
 * setters pass straight through to the ListView or to the two line views that frame it.
 */
package global.ipl.daris.t1.iplcomponent.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import global.ipl.daris.t1.iplcomponent.R;
import global.ipl.daris.t1.iplcomponent.data.BaseItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IplListDialog extends Dialog {
  private OnDialogListener mListener;

  private ListView mDialogList;

  private Context mContext;

  private Resources mRes;

  private List<BaseItem> mBaseItemList;

  /**
   * Passes the whole item list along with the position, so the caller can look up the selected
   * BaseItem itself.
   */
  AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (mListener != null) {
        mListener.onSelectedItem(mBaseItemList, position);
      }
      dismiss();
    }
  };

  /**
   * setListItems attaches this to the btn_layout area; it signals the button press and then closes
   * the dialog.
   */
  View.OnClickListener mCancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mListener != null) {
        mListener.onButtonClick();
      }
      dismiss();
    }
  };

  public IplListDialog(Context context) {
    super(context);
    mContext = context;
    mRes = context.getResources();

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.component_dialog_list);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // Cached once here; the pass-through setters below return without effect if the layout has no
    // view with this id.
    mDialogList = (ListView) findViewById(R.id.dialog_list);
  }

  public void setRemoteViewsAdapter(Intent intent) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setRemoteViewsAdapter(intent);
  }

  /**
   * Replaces the adapter without attaching mItemClickListener; only setListItems wires row clicks
   * to the listener.
   */
  public void setAdapter(ListAdapter adapter) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setAdapter(adapter);
  }

  public void setSelection(int position) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setSelection(position);
  }

  public void setSelectionAfterHeaderView() {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setSelectionAfterHeaderView();
  }

  public void setItemsCanFocus(boolean itemsCanFocus) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setItemsCanFocus(itemsCanFocus);
  }

  public void setCacheColorHint(int color) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setCacheColorHint(color);
  }

  public void setDivider(Drawable divider) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setDivider(divider);
  }

  public void setDividerHeight(int height) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setDividerHeight(height);
  }

  public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setHeaderDividersEnabled(headerDividersEnabled);
  }

  public void setFooterDividersEnabled(boolean footerDividersEnabled) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setFooterDividersEnabled(footerDividersEnabled);
  }

  public void setOverscrollHeader(Drawable header) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setOverscrollHeader(header);
  }

  public void setOverscrollFooter(Drawable footer) {
    if (mDialogList == null) {
      return;
    }
    mDialogList.setOverscrollFooter(footer);
  }

  @Override
  public void setTitle(int resId) {
    TextView title = (TextView) findViewById(R.id.dialog_title);
    title.setText(mRes.getString(resId));
  }

  /**
   * Both the top and the bottom line view get the same color as their background; the two setters
   * below do the same with a drawable and a resource.
   */
  public void setLineColor(int color) {
    View topLineView = findViewById(R.id.top_line_view);
    View bottomLineView = findViewById(R.id.bottom_line_view);
    topLineView.setBackgroundColor(color);
    bottomLineView.setBackgroundColor(color);
  }

  public void setLineDrawable(Drawable drawable) {
    View topLineView = findViewById(R.id.top_line_view);
    View bottomLineView = findViewById(R.id.bottom_line_view);
    topLineView.setBackground(drawable);
    bottomLineView.setBackground(drawable);
  }

  public void setLineResource(int id) {
    View topLineView = findViewById(R.id.top_line_view);
    View bottomLineView = findViewById(R.id.bottom_line_view);
    topLineView.setBackgroundResource(id);
    bottomLineView.setBackgroundResource(id);
  }

  public void setListItems(BaseItem[] items) {
    // Copying into a new ArrayList keeps the dialog's list apart from the caller's array, and it
    // is why the ArrayList cast below holds.
    mBaseItemList = new ArrayList<BaseItem>(Arrays.asList(items));
    DialogListAdapter adapter = new DialogListAdapter(mContext, R.layout.component_dialog_list_item, (ArrayList<BaseItem>)mBaseItemList);
    mDialogList.setAdapter(adapter);
    mDialogList.setOnItemClickListener(mItemClickListener);
    // A tap anywhere in the button area, not only on one button, triggers mCancelClickListener.
    ViewGroup dialogLayout = (ViewGroup) findViewById(R.id.btn_layout);
    dialogLayout.setOnClickListener(mCancelClickListener);
  }

  public void setListItems(List<BaseItem> list) {
    // Same setup as the array overload, but it copies the caller's List.
    mBaseItemList = new ArrayList<BaseItem>(list);
    DialogListAdapter adapter = new DialogListAdapter(mContext, R.layout.component_dialog_list_item, (ArrayList<BaseItem>)mBaseItemList);
    mDialogList.setAdapter(adapter);
    mDialogList.setOnItemClickListener(mItemClickListener);
    ViewGroup dialogLayout = (ViewGroup) findViewById(R.id.btn_layout);
    dialogLayout.setOnClickListener(mCancelClickListener);
  }

  public void setDialogListener(OnDialogListener listener) {
    mListener = listener;
  }

  private class DialogListAdapter extends ArrayAdapter<BaseItem> {

    private ArrayList<BaseItem> mItems;

    public DialogListAdapter(Context context, int resource, ArrayList<BaseItem> items) {
      super(context, resource, items);
      mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // A recycled row is reused; only when none is offered is a new one inflated, with no parent
      // attached.
      if (convertView == null) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.component_dialog_list_item, null);
      }

      BaseItem item = mItems.get(position);
      // A null entry returns the view untouched, so a recycled row keeps its previous text and
      // line state.
      if (item != null) {
        TextView textView = (TextView) convertView.findViewById(R.id.list_text);
        if (textView != null) {
          String text = item.getText();
          if (text != null) {
            textView.setText(text);
          } else {
            textView.setText(item.getTextId());
          }
        }

        View lineView = convertView.findViewById(R.id.list_line);
        // The last row hides its divider: with three items, position 2 gets INVISIBLE, which still
        // keeps the line's space. Other rows set VISIBLE explicitly because a recycled view may
        // come from a former last row.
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

  /**
   * onSelectedItem gets the dialog's copied list and the tapped row index; onButtonClick fires on
   * a tap in the button area.
   */
  public interface OnDialogListener {
    void onSelectedItem(List<BaseItem> itemList, int position);
    void onButtonClick();
  }
}
