/*
 * Drives the main status screen under Robolectric: each test seeds status files through the base
 * class, builds NavMainActivity, lets posted work settle with idle, then checks the toolbar title,
 * the tab grids, drawer items, toasts and the next started intent. The helpers start, grid, title
 * and drawer are shared by all tests, and drawer calls the selection handler directly. When
 * switching app mode or refreshing, the activity finishes, so the test reads the intent it started
 * and builds a new activity from it. Ad and purchase state comes from the shared pref object, set
 * before start.
 */
package com.norsato.wastatussaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norsato.wastatussaver.AppTest;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.utils.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainScreenTest extends AppTest {

    /**
     * Runs the full create-start-resume setup, then idles 2000 ms so work posted during setup has
     * run before assertions read the grids.
     */
    private NavMainActivity start() {
        NavMainActivity activity = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(2000);
        return activity;
    }

    private static RecyclerView grid(NavMainActivity activity, int tab) {
        // Tab 0 is the images fragment with picturesRecView; any other index is read as videos
        // with VideosRecView. getView() must already exist, so call this only on a set-up
        // activity.
        return activity.getFragment(tab).getView().findViewById(tab == 0 ? R.id.picturesRecView : R.id.VideosRecView);
    }

    private static String title(NavMainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.main_app_bar)).getTitle().toString();
    }

    private void drawer(NavMainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Passes the real item from the inflated drawer menu to the handler, skipping the drawer's
        // own click handling and animation.
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    @Test
    public void startShowsTitleTabsAndDrawer() {
        NavMainActivity activity = start();
        // A clean start opens in normal mode, and the banner exists because this test sets no
        // purchase or reward flag.
        assertEquals("Normal Statuses", title(activity));
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_normal).isChecked());
        assertNotNull(activity.findViewById(R.id.banner_adView));
    }

    @Test
    public void imagesTabListsNewestFirstWithPromoTiles() throws Exception {
        // The second argument orders the files: smaller values must list first, so the grid reads
        // new (10), mid (100), old (300), while clip.mp4 (5) and note.txt stay out of the images
        // tab.
        status("old.jpg", 300);
        status("new.png", 10);
        status("mid.jpg", 100);
        status("clip.mp4", 5);
        status("note.txt", 1);
        RecyclerView grid = grid(start(), 0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // new, mid, promo tile at 2, old
        assertEquals(4, grid.getAdapter().getItemCount());
        // View type 1 marks a promo tile and 0 an image; three images plus one tile give the count
        // of 4.
        assertEquals(1, grid.getAdapter().getItemViewType(2));
        assertEquals(0, grid.getAdapter().getItemViewType(0));
        assertEquals(0, grid.getAdapter().getItemViewType(3));
    }

    @Test
    public void imagesTabHasNoPromoTilesWithoutAds() throws Exception {
        status("a.jpg", 30);
        status("b.jpg", 20);
        status("c.jpg", 10);
        // Both the reward flag and a saved date a minute ahead are set, so the reward is still
        // active and no tile is inserted among the three images.
        pref.setRemoveAdsWADialog(true);
        pref.setSavedDate(System.currentTimeMillis() + 60_000);
        RecyclerView grid = grid(start(), 0);
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, grid.getAdapter().getItemViewType(i));
        }
    }

    @Test
    public void emptyStatusFolderShowsEmptyLayout() {
        NavMainActivity activity = start();
        View page = activity.getFragment(0).getView();
        // With no status files the images grid is hidden and each fragment shows its emptyLayout;
        // the videos grid's own visibility is not checked.
        assertEquals(View.GONE, grid(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.getFragment(1).getView().findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void videosTabListsVideosWithThumbnails() throws Exception {
        File clip = status("clip.mp4", 10);
        status("older.mp4", 100);
        status("pic.jpg", 1);
        // Robolectric's metadata retriever gives no frame unless one is registered for that path,
        // so this 8x8 bitmap at time 1 lets clip.mp4, the newest video and so position 0, get a
        // thumbnail.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(
                org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()), 1, frame);
        RecyclerView grid = grid(start(), 1);
        // Only the two mp4 files are counted; pic.jpg belongs to the images tab.
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView thumb = grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.videoView);
        // The thumbnail is set asynchronously, so waitFor polls until the ImageView at position 0
        // holds a drawable.
        assertTrue(waitFor(() -> thumb.getDrawable() != null));
    }

    @Test
    public void businessNeedsTheBusinessApp() {
        NavMainActivity activity = start();
        // Without the business package the selection toasts, keeps the status path on the normal
        // folder and still finishes the activity.
        drawer(activity, R.id.nav_business);
        assertEquals("Business app is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(AppController.pathof.endsWith("/WhatsApp/Media/.Statuses"));
        assertTrue(activity.isFinishing());

        // After registering the business package, a fresh activity is needed to retry the
        // selection.
        install("com.whatsapp.w4b", null);
        NavMainActivity again = start();
        drawer(again, R.id.nav_business);
        assertTrue(AppController.pathof.endsWith("/WhatsApp Business/Media/.Statuses"));
        // The switch restarts the screen; building the started intent checks that the new activity
        // opens in business mode with its drawer item checked.
        Intent restart = nextStarted(again);
        NavMainActivity business = Robolectric.buildActivity(NavMainActivity.class, restart).setup().get();
        assertEquals("Business Statuses", title(business));
        NavigationView nav = business.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_business).isChecked());

        // Lets the business activity's posted work run before switching back.
        idle(2000);
        drawer(business, R.id.nav_normal);
        assertTrue(AppController.pathof.endsWith("/WhatsApp/Media/.Statuses"));
        // Switching back sets the normal path and restarts with the normal title.
        assertEquals("Normal Statuses", title(Robolectric.buildActivity(NavMainActivity.class, nextStarted(business)).setup().get()));
    }

    @Test
    public void refreshRebuildsTheScreen() throws Exception {
        status("early.jpg", 10);
        status("clip.mp4", 10);
        NavMainActivity activity = start();
        // Added after the first activity loaded, so only the rebuilt screen can list it.
        status("late.jpg", 1);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Refresh finishes the activity and starts a new one instead of reloading in place.
        assertTrue(activity.isFinishing());
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        // Counted before the rebuild, so the comparison below catches any dispatcher thread the
        // new activity creates.
        long loaders = imageLoaders();
        NavMainActivity fresh = Robolectric.buildActivity(NavMainActivity.class, nextStarted(activity)).setup().get();
        // early.jpg and late.jpg; the mp4 is excluded and two images get no tile.
        assertEquals(2, grid(fresh, 0).getAdapter().getItemCount());
        // The new video grid reuses the image loader: no further dispatcher thread.
        assertEquals(loaders, imageLoaders());
    }

    /** Live image-loader dispatcher threads. */
    static long imageLoaders() {
        // Matches by exact name across every live thread in the JVM, so loaders left by earlier
        // activities in the same test are included.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void drawerLinksAndPromoTilesOpenTheStore() throws Exception {
        NavMainActivity activity = start();
        int[] items = {R.id.nav_rate_us, R.id.nav_more_apps, R.id.nav_privacy_policy,
                R.id.nav_video_editor, R.id.nav_video_player, R.id.nav_music_player};
        // Each entry is a substring the VIEW intent's data must contain, paired by index with
        // items, so both arrays must keep the same length.
        String[] links = {"details?id=com.norsato.wastatussaver", "developer?id=", "privacy-policy",
                "details?id=com.examplestudio.videoeditor", "details?id=com.bpva.video.player.free",
                "details?id=com.examplestudio.audio.player.free"};
        for (int i = 0; i < items.length; i++) {
            drawer(activity, items[i]);
            Intent view = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().contains(links[i]));
            // Lets each selection's posted work finish before the next item is chosen.
            idle(1100);
        }

        status("a.jpg", 30);
        status("b.jpg", 20);
        status("c.jpg", 10);
        NavMainActivity withTiles = start();
        // Three images put a promo tile at position 2; clicking its frameImage must start the
        // exact store URL below, referrer included.
        grid(withTiles, 0).getLayoutManager().findViewByPosition(2).findViewById(R.id.frameImage).performClick();
        Intent store = shadowOf(withTiles.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.xilliapps.xillivideoeditor&referrer=utm_source=whatsappfragment",
                store.getDataString());
    }

    @Test
    public void backPressedTwiceExitsWithoutAdsOrOffline() {
        // Online, no purchase: back would open more apps, but a press with the drawer open only closes it.
        NavMainActivity online = start();
        // closeDrawerWithBack already asserts the drawer shut; no started intent shows the press
        // went only to the drawer.
        closeDrawerWithBack(online);
        assertNull(nextStarted(online));

        // With the purchase flag set, back uses a double-press exit: the first press toasts and
        // keeps the activity, the second finishes it without starting anything.
        pref.setRemoveAdsDialog(true);
        NavMainActivity activity = start();
        closeDrawerWithBack(activity);
        // Closing the drawer must not count as the first exit press, so no toast is expected yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes 500 ms later and must still count as the second of the pair.
        idle(500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));

        pref.setRemoveAdsDialog(false);
        // The purchase flag is cleared and the active network removed, so only being offline
        // selects the double-press exit.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NavMainActivity offline = start();
        offline.onBackPressed();
        // Back-to-back presses, with no idle between them, still finish the activity.
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertNull(nextStarted(offline));
    }

    private static void closeDrawerWithBack(NavMainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // The frames that a device draws while the drawer slides shut.
        for (int frame = 0; frame < 20; frame++) {
            idle(50);
            // computeScroll advances the drawer's settle animation; without these steps the drawer
            // stays partly open and the assertion below fails.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
