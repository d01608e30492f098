package pririmex.ElbisSubway;

import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's tab bar. Robolectric's TabHost keeps the tabs but shows no tab widget, and it can't
 * run a tab's activity inside its TabActivity: this adds an indicator to the widget for each tab,
 * and Host.tab starts a tab's activity from its intent.
 */
@Implements(TabHost.class)
public class HostTabs extends ShadowTabHost {
    @RealObject
    private TabHost tabHost;
    private TabWidget widget;

    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        TextView indicator = new TextView(tabHost.getContext());
        indicator.setText(shadowOf(spec).getIndicatorLabel());
        getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Implementation
    protected TabWidget getTabWidget() {
        if (widget == null)
            widget = new TabWidget(tabHost.getContext());
        return widget;
    }
}
