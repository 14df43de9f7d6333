/*
 * Boots the main activity on a copy of a chosen folder and reports what it shows. After copying
 * the folder into external storage and registering Picasso's provider, it advances the main looper
 * in steps so background loads can post their results. It then prints each tab's grid contents and
 * writes a bitmap of the whole window. Nothing is asserted; the run fails only if a step throws.
 */
package com.norsato.wastatussaver.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norsato.wastatussaver.Models.CustomImageAdModel;
import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.NavMainActivity;
import com.squareup.picasso.PicassoProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=StartApp [-Dstatus.dir=FOLDER]`.
 * External storage holds FOLDER (default stubs/sample); the screen is printed and saved as a PNG
 * in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The copy goes to the external storage root, so the folder's own layout decides which
        // statuses the app finds; a missing folder makes copyDirectory throw.
        FileUtils.copyDirectory(new File(System.getProperty("status.dir", "stubs/sample")), Environment.getExternalStorageDirectory());
        // A device creates the manifest's providers at process start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        NavMainActivity activity = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        // Twenty rounds advance the looper 250 ms each, 5 s in all, while the short real sleeps
        // give worker threads time to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.main_app_bar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
            View page = activity.getFragment(i).getView();
            // Tab 0 uses the picture grid and every other tab the video grid; a grid that is not
            // visible means the empty layout is showing.
            RecyclerView grid = page.findViewById(i == 0 ? R.id.picturesRecView : R.id.VideosRecView);
            if (grid.getVisibility() != View.VISIBLE) {
                System.out.println("  (empty)");
                continue;
            }
            RecyclerView.Adapter<?> adapter = grid.getAdapter();
            // Any adapter that is not an Image_RV_Adapter is cast to Videos_RV_Adapter; items are
            // either files (DataModel) or promo tiles (CustomImageAdModel).
            List<?> items = adapter instanceof Image_RV_Adapter ? ((Image_RV_Adapter) adapter).muList : ((Videos_RV_Adapter) adapter).myList;
            for (Object item : items) {
                System.out.println("  " + (item instanceof DataModel ? ((DataModel) item).getFileName()
                        : "promo tile: " + ((CustomImageAdModel) item).getPathPackage()));
            }
        }
        View root = activity.getWindow().getDecorView();
        // At xhdpi, 2 px per dp, a window filling the configured 360x640 dp gives a 720x1280
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality of 100 is ignored; the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
