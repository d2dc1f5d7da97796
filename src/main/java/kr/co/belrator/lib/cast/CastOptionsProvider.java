package kr.co.belrator.lib.cast;

import android.content.Context;

import d.c.a.b.b.s.c_2;
import d.c.a.b.b.s.g_2;
import d.c.a.b.b.s.m;
import d.c.a.b.b.s.o.a;

import java.util.ArrayList;
import java.util.List;

import kr.co.belrator.mobile.filemaruplayer.R;

public class CastOptionsProvider implements g_2 {
    @Override
    public c_2 b(Context context) {
        /* Expanded Activity */
        d.c.a.b.b.s.o.g_2.a optionBuilder = new d.c.a.b.b.s.o.g_2.a();
        optionBuilder.a = ExpandedControlsActivity.class.getName();
        d.c.a.b.b.s.o.g_2 notificationOptions = optionBuilder.a();

        // built and discarded
        new d.c.a.b.b.s.o.g_2.a().a();
        String expandedControllerActivityClassName = ExpandedControlsActivity.class.getName();
        a mediaNotificationOptions = new a(
                "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                expandedControllerActivityClassName,
                null,
                notificationOptions,
                false,
                true
        );


        List<String> additionalNamespaceList = new ArrayList<>();
        d.c.a.b.b.g_2 launchOptions = new d.c.a.b.b.g_2();
        return new c_2(context.getString(R.string.app_id),
                additionalNamespaceList,
                false,
                launchOptions,
                true,
                mediaNotificationOptions,
                true,
                0.05000000074505806,
                false);
    }

    @Override
    public List<m> a(Context context) {
        return null;
    }
}
