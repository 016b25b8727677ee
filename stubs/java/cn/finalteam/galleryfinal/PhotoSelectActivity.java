package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the GalleryFinal stand-in: the picker screen. Lists the image files found under the
 * device's pictures folder (newest first, passing the configured filter), lets the user tick up to
 * the requested number, and on "完成" hands the ticked files back through GalleryFinal.
 */
public class PhotoSelectActivity extends Activity {

    private final List<File> files = new ArrayList<>();
    private final List<File> picked = new ArrayList<>();
    private TextView title;
    private CoreConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryFinal.getCoreConfig();
        if (config == null) {
            finish();
            return;
        }
        // Walks the public pictures folder recursively, on the main thread, inside onCreate.
        // GalleryFinal's own picker reads photos from the media store instead, so images kept
        // elsewhere on the device do not appear here.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(config.getThemeConfig() != null ? config.getThemeConfig().titleBarBgColor : Color.DKGRAY);
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setPadding(dp(12), 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PhotoInfo> result = new ArrayList<>();
                for (File f : picked) {
                    result.add(new PhotoInfo(f.getAbsolutePath()));
                }
                GalleryFinal.deliver(result);
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(empty);
        final ArrayAdapter<File> adapter = new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position), convertView);
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = files.get(position);
                if (picked.contains(f)) {
                    picked.remove(f);
                } else if (picked.size() >= GalleryFinal.getMaxSize()) {
                    Toast.makeText(PhotoSelectActivity.this, "最多选择" + GalleryFinal.getMaxSize() + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    picked.add(f);
                }
                updateTitle();
                adapter.notifyDataSetChanged();
            }
        });
        if (config.getPauseOnScrollListener() != null) {
            if (config.getPauseOnScrollListener() instanceof PauseOnScrollListener) {
                ((PauseOnScrollListener) config.getPauseOnScrollListener()).setActivity(this);
            }
            list.setOnScrollListener(config.getPauseOnScrollListener());
        }
        updateTitle();
        setContentView(root);
    }

    private View row(File file, View convertView) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(8), dp(4), dp(8), dp(4));
            row.addView(new GFImageView(this), new LinearLayout.LayoutParams(dp(64), dp(64)));
            TextView name = new TextView(this);
            name.setPadding(dp(12), 0, 0, 0);
            row.addView(name);
        }
        GFImageView thumb = (GFImageView) row.getChildAt(0);
        ((TextView) row.getChildAt(1)).setText(file.getName());
        boolean isPicked = picked.contains(file);
        row.setBackgroundColor(isPicked && config.getThemeConfig() != null ? config.getThemeConfig().checkSelectedColor
                : isPicked ? Color.LTGRAY : Color.TRANSPARENT);
        if (config.getImageLoader() != null) {
            config.getImageLoader().displayImage(this, file.getAbsolutePath(), thumb, null, dp(64), dp(64));
        }
        return row;
    }

    private void updateTitle() {
        title.setText("选择图片 (" + picked.size() + "/" + GalleryFinal.getMaxSize() + ")");
    }

    private void collect(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f);
            } else if (config.getFunctionConfig().accepts(f.getName())) {
                files.add(f);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        GalleryFinal.deliver(new ArrayList<PhotoInfo>());
        super.onBackPressed();
    }
}
