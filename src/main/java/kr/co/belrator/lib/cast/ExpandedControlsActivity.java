package kr.co.belrator.lib.cast;

import android.view.Menu;

import kr.co.belrator.mobile.filemaruplayer.R;

public class ExpandedControlsActivity extends d.c.a.b.b.s.o.l.a {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.expanded_controller, menu);

        d.c.a.b.b.s.a.a(this, menu, R.id.media_route_menu_item);

        return true;
    }
}
