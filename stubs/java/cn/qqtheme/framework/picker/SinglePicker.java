// Stand-in for the AndroidPicker library (cn.qqtheme.framework.picker): picks one item of a list
// from a dialog and reports its index and value.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SinglePicker<T> {

    private final Activity mActivity;
    private final List<T> mItems;
    private OnItemPickListener<T> mListener;

    public SinglePicker(Activity activity, List<T> items) {
        mActivity = activity;
        mItems = new ArrayList<>(items);
    }

    public SinglePicker(Activity activity, T[] items) {
        this(activity, Arrays.asList(items));
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        mListener = listener;
    }

    /**
     * Shows a plain list dialog in which a tap reports the pick at once through onItemPicked. The
     * library's picker instead shows a wheel and reports only when its confirm button is pressed.
     */
    public void show() {
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        new AlertDialog.Builder(mActivity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onItemPicked(which, mItems.get(which));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }
}
