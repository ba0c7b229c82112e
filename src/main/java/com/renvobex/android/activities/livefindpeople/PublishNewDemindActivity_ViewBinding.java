package com.renvobex.android.activities.livefindpeople;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvobex.android.R;

/**
 * Connects the views and click handlers declared on PublishNewDemindActivity.
 */
public class PublishNewDemindActivity_ViewBinding implements Unbinder {
    private PublishNewDemindActivity target;

    private View view2131296428;
    private View view2131296299;

    @UiThread
    public PublishNewDemindActivity_ViewBinding(PublishNewDemindActivity target) {
        // The window's decor view is used as the root for finding views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PublishNewDemindActivity_ViewBinding(final PublishNewDemindActivity target, View source) {
        this.target = target;

        View view;
        // A missing view or one of the wrong type throws here, naming the field in the message.
        target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'tvPhone'", TextView.class);
        target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
        target.tvJobtype = Utils.findRequiredViewAsType(source, R.id.tv_job_type, "field 'tvJobtype'", TextView.class);
        target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", EditText.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
        view = Utils.findRequiredView(source, R.id.rl_choice_jobtype, "method 'choiceJobtype'");
        view2131296428 = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on publish calls
        // the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choiceJobtype();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_publish, "method 'publishDemindAction'");
        view2131296299 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.publishDemindAction();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PublishNewDemindActivity target = this.target;
        // unbind may run only once: a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etTitle = null;
        target.tvPhone = null;
        target.etAddress = null;
        target.tvJobtype = null;
        target.etDesc = null;
        target.gridView = null;

        view2131296428.setOnClickListener(null);
        view2131296428 = null;
        view2131296299.setOnClickListener(null);
        view2131296299 = null;
    }
}
