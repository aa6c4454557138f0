/*
 * Shows a titleless dialog whose DynamicGridView lists BaseItem icons and labels, and reports the
 * tapped cell. The constructor inflates the layout, so setTitle and setListItems can look up their
 * views right after construction. setListItems wraps a copy of the array in a DialogGridAdapter
 * and attaches the item click listener. That listener calls the OnDialogListener from
 * setDialogListener, if one is set, and then dismisses the dialog.
 */
package global.ipl.daris.t1.iplcomponent.component;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import global.ipl.daris.t1.iplcomponent.R;
import global.ipl.daris.t1.iplcomponent.data.BaseItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.askerov.dynamicgrid.DynamicGridView;

public class IplGridDialog extends Dialog {
  private OnDialogListener mListener;

  private Context mContext;

  private Resources mRes;

  /**
   * Reports the tapped position before closing; with no listener set, a tap only dismisses the
   * dialog.
   */
  AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (mListener != null) {
        mListener.onSelectedItem(position);
      }
      dismiss();
    }
  };

  View.OnClickListener mCancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismiss();
    }
  };

  public IplGridDialog(Context context) {
    super(context);
    mContext = context;
    mRes = context.getResources();

    // Window features must be requested before content is set, so this call has to stay ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.component_dialog_grid);

    // A transparent window background leaves only the layout's own background visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  /**
   * The window title is turned off, so the resource string goes into the layout's own title view
   * instead.
   */
  @Override
  public void setTitle(int resId) {
    TextView title = (TextView) findViewById(R.id.dialog_title);
    title.setText(mRes.getString(resId));
  }

  public void setListItems(BaseItem[] items) {
    DynamicGridView gridView = (DynamicGridView) findViewById(R.id.dialog_grid);
    // Copying into a new ArrayList keeps the adapter's list apart from the caller's array.
    ArrayList<BaseItem> itemList = new ArrayList<BaseItem>(Arrays.asList(items));
    DialogGridAdapter adapter = new DialogGridAdapter(mContext, R.layout.component_dialog_grid_item, itemList);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(mItemClickListener);
  }

  public void setDialogListener(OnDialogListener listener) {
    mListener = listener;
  }

  private class DialogGridAdapter extends ArrayAdapter<BaseItem> {

    private ArrayList<BaseItem> mItems;

    public DialogGridAdapter(Context context, int resource, ArrayList<BaseItem> items) {
      super(context, resource, items);
      mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // A recycled cell is reused as is; only when none is offered is a new one inflated, with no
      // parent attached.
      if (convertView == null) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.component_dialog_grid_item, null);
      }

      BaseItem item = mItems.get(position);
      if (item != null) {
        ImageView iconImage = (ImageView) convertView.findViewById(R.id.grid_icon);
        if (iconImage != null) {
          Drawable drawable = item.getIcon();
          // An item's own Drawable takes precedence; only when it is null is the icon resource id
          // used as the background.
          if (drawable != null) {
            iconImage.setBackground(drawable);
          } else {
            iconImage.setBackgroundResource(item.getIconId());
          }
        }

        TextView textView = (TextView) convertView.findViewById(R.id.grid_text);
        if (textView != null) {
          String text = item.getText();
          // A non-null string takes precedence over the item's string resource id.
          if (text != null) {
            textView.setText(text);
          } else {
            textView.setText(item.getTextId());
          }
        }
      }
      return convertView;
    }

    public int getItemCount() {
      return mItems.size();
    }
  }

  /**
   * Receives the index of the tapped cell in the array given to setListItems.
   */
  public interface OnDialogListener {
    void onSelectedItem(int position);
  }
}
