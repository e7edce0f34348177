/*
 * Each nested class binds to a framework type through @Implements. The empty ones exist so the
 * framework's real methods run instead of the default shadows. ParentActivity's getParent override
 * is inherited by the ActivityGroup and TabActivity shadows as well.
 */
package com.mirevel.applocker.privacysecurity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side shadows, registered in robolectric.properties, that let the framework's own TabActivity, TabHost and
 * LocalActivityManager code run under Robolectric, whose default shadows only record tabs. They hold none of the app's code.
 */
public class HostShadows {
    @Implements(Activity.class)
    public static class ParentActivity extends ShadowActivity {
        @RealObject Activity realActivity;

        @Implementation
        protected Activity getParent() {
            Activity parent = super.getParent();
            // When the default shadow has no parent, the real mParent field is read. That field is
            // set when the local activity manager attaches a tab's embedded activity, so the child
            // reports the activity hosting it.
            return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ParentActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent counts as not aimed at a sandbox activity, so normal activity starts go
            // ahead.
            return false;
        }
    }
}
