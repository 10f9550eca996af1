package com.fentador.qcdzhapp.main.view;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsFourTabsAndTheServersBusinessGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> tabs = Arrays.asList(
                ((RadioButton) activity.findViewById(R.id.rb_business)).getText().toString(),
                ((RadioButton) activity.findViewById(R.id.rb_already)).getText().toString(),
                ((RadioButton) activity.findViewById(R.id.rb_law)).getText().toString(),
                ((RadioButton) activity.findViewById(R.id.rb_mine)).getText().toString());
        assertEquals(Arrays.asList("业务办理", "已办业务", "法律法规", "我的"), tabs);

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 5000));
        // the asset's types the server enables: all but "00" (video), which needs record_before_sign
        assertEquals(8, grid.getAdapter().getItemCount());
        assertTrue(Host.visibleTexts(grid).contains("名称登记"));
    }
}
