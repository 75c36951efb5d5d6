/*
 * Shows a grid of platform images and opens the matching live-stream setup screen when one is
 * tapped. Grid positions follow IMAGE_ID order, and the click listener maps positions 0, 1 and 2
 * to the Facebook, YouTube and custom screens. The array order and the switch cases must therefore
 * change together.
 */
package com.selnelor.dv.remote_live;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;
import com.selnelor.dv.remote_live.custom.CustomLiveActivity;
import com.selnelor.dv.remote_live.facebook.FacebookLiveActivity;
import com.selnelor.dv.remote_live.youtube.YouTubeLiveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SelectLiveActivity extends AppCompatActivity {
    /**
     * The order sets grid positions: index 0 is Facebook, 1 is YouTube and 2 is custom, matching
     * the switch in initView.
     */
    private static final int[] IMAGE_ID = {R.mipmap.remote_live_facebook, R.mipmap.remote_live_youtube, R.mipmap.remote_live_custom};

    private Toolbar select_tool_bar;
    private GridView select_live_grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_live);

        initView();
    }

    private void initView() {
        select_tool_bar = findViewById(R.id.select_tool_bar);
        setSupportActionBar(select_tool_bar);
        Objects.requireNonNull(getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is hidden, so the toolbar shows only the Up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        // Builds one map per image, keyed by the name the adapter below binds to the item's image
        // view.
        for (int i = 0; i < IMAGE_ID.length; i++) {
            HashMap<String,Object> map = new HashMap<>();
            map.put("layout_live_platform_image",IMAGE_ID[i]);
            data.add(map);
        }

        select_live_grid = findViewById(R.id.select_live_grid);
        select_live_grid.setAdapter(new SimpleAdapter(this,data,R.layout.layout_live_platform,new String[]{"layout_live_platform_image"},new int[]{R.id.layout_live_platform_image}));
        // The position is the index into IMAGE_ID, so a tap on the second tile opens the YouTube
        // screen.
        select_live_grid.setOnItemClickListener((parent, view, position, id) -> {
            switch (position){
                case 0:
                    startActivity(new Intent(this, FacebookLiveActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(this, YouTubeLiveActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(this, CustomLiveActivity.class));
                    break;
                // Any position past 2 does nothing.
                default:
                    break;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes this screen.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
