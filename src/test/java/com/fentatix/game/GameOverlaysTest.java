/*
 * Tests the game activity's overlays under Robolectric. Each test gets a fresh GTASA, built after
 * the server online counts are fixed and the popup statics are cleared. It calls overlay methods
 * as the engine would, advances the main looper's clock so that countdowns and fades run, and taps
 * views. Results are read from view state, from drawable resource ids, and from the last string
 * recorded in engineCalls.
 */
package com.fentatix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.custom.main.popupnotification.PopupNotification;
import com.fentatix.game.databinding.PopupNotificationBinding;
import com.fentatix.game.launcher.Config;
import com.nvidia.devtech.NvEventQueueActivity;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverlaysTest {
    private GTASA game;

    @Before
    public void startGame() {
        // 120, 300 and 5 are the counts the server picker test reads back, with 425 as their sum.
        Config.serverOnline = new Integer[]{120, 300, 5};
        // The popup slots and active count live in companion statics, so they are cleared here;
        // otherwise one test's popups would fill another's slots.
        PopupNotification.Companion.setMNotifications(null);
        PopupNotification.Companion.setMActiveNotifications(0);
        game = Robolectric.buildActivity(GTASA.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by millis, running the posted tasks, timeouts and
     * animation frames that fall due.
     */
    private void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * performClick returns true only when a click listener ran, so a tap on a view with no
     * listener fails here; the 500 ms settle lets closing fades finish.
     */
    private void tap(View view) {
        assertTrue(view.performClick());
        settle(500);
    }

    /**
     * Returns null once an overlay has removed its views, which several tests use to check that a
     * panel closed.
     */
    private <T extends View> T view(int id) {
        return game.getGUILayout().findViewById(id);
    }

    /**
     * Robolectric's shadow records the resource a drawable was loaded from, so drawables are
     * compared by their R.drawable id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String lastCall() {
        return NvEventQueueActivity.engineCalls.get(NvEventQueueActivity.engineCalls.size() - 1);
    }

    @Test
    public void hudShowsMoneyAmmoHealthStarsWeaponAndBattlePass() {
        game.mHud.show(false);
        assertEquals(View.VISIBLE, view(R.id.hud_main).getVisibility());
        game.mHud.SetMoney(1500000);
        // The expected text is formatted the same way rather than written out, because the
        // grouping separator follows the default locale; with commas, 1500000 shows as 1,500,000
        // ₽.
        assertEquals(new DecimalFormat("###,###,### ₽").format(1500000), ((TextView) view(R.id.hud_balance)).getText().toString());
        game.mHud.SetMoney(1234567890123L);
        assertEquals(new DecimalFormat("###,###,###,### ₽").format(1234567890123L), ((TextView) view(R.id.hud_balance)).getText().toString());
        game.mHud.SetAmmo1(30);
        game.mHud.SetAmmo2(90);
        assertEquals("30 / 90", ((TextView) view(R.id.hud_ammo)).getText().toString());
        // HP 150 reads back as 100: the health bar stops at its top.
        game.mHud.SetHP(150);
        game.mHud.SetArmour(42);
        assertEquals(100, ((ProgressBar) view(R.id.hud_health_pb)).getProgress());
        assertEquals(42, ((ProgressBar) view(R.id.hud_armour_pb)).getProgress());

        ViewGroup stars = view(R.id.hud_stars);
        // A wanted level above five fills all five stars.
        game.mHud.SetWantedLevel(9);
        for (int i = 0; i < 5; i++) assertEquals(R.drawable.ic_filled_star, resId(((ImageView) stars.getChildAt(i)).getDrawable()));
        // Level 2 leaves the star at index 1 filled and the one at index 2 empty, so stars fill
        // from the left.
        game.mHud.SetWantedLevel(2);
        assertEquals(R.drawable.ic_filled_star, resId(((ImageView) stars.getChildAt(1)).getDrawable()));
        assertEquals(R.drawable.ic_star, resId(((ImageView) stars.getChildAt(2)).getDrawable()));

        // Weapon 24 takes the ic_gun_24 icon and shows the ammo text; weapon 0 hides the ammo
        // text.
        game.mHud.UpdateHudIcon(24);
        assertEquals(R.drawable.ic_gun_24, resId(((ImageView) view(R.id.hud_fist_icon)).getDrawable()));
        assertEquals(View.VISIBLE, view(R.id.hud_ammo).getVisibility());
        game.mHud.UpdateHudIcon(0);
        assertEquals(View.GONE, view(R.id.hud_ammo).getVisibility());
        tap(view(R.id.hud_fist_icon));
        assertEquals("switchWeapon()", lastCall());

        // A battle pass count of 0 hides the badge; tapping the shown badge also hides it and
        // sends /bpass as a click.
        game.mHud.SetBattlePass(0);
        assertEquals(View.GONE, view(R.id.linearBattlePass).getVisibility());
        game.mHud.SetBattlePass(3);
        assertEquals(View.VISIBLE, view(R.id.linearBattlePass).getVisibility());
        assertEquals("3", ((TextView) view(R.id.textViewBattlePass)).getText().toString());
        tap(view(R.id.linearBattlePass));
        assertEquals(View.GONE, view(R.id.linearBattlePass).getVisibility());
        assertEquals("sendClick(/bpass)", lastCall());
    }

    @Test
    public void roulettePanelFormatsAndShowsOnlyForOne() {
        // Date and time are zero-padded, with the day first. In setHudRoulette(5, 2) the second
        // argument is printed as hours and the first as padded minutes, giving 2ч. 05м. The panel
        // shows only for setVisible(1).
        game.mRoulette.setHudDate(5, 3, 2024);
        game.mRoulette.setHudTime(9, 5);
        game.mRoulette.setHudRoulette(5, 2);
        assertEquals("05.03.2024", ((TextView) view(R.id.roulette_date)).getText().toString());
        assertEquals("09:05", ((TextView) view(R.id.roulette_time)).getText().toString());
        assertEquals("2ч. 05м.", ((TextView) view(R.id.roulette_time_lbl)).getText().toString());
        assertEquals(View.GONE, view(R.id.ui_roulette_layout).getVisibility());
        game.mRoulette.setVisible(1);
        assertEquals(View.VISIBLE, view(R.id.ui_roulette_layout).getVisibility());
        game.mRoulette.setVisible(2);
        assertEquals(View.GONE, view(R.id.ui_roulette_layout).getVisibility());
    }

    @Test
    public void serverPickerShowsOnlineAndConnects() {
        // Each count is printed over a fixed 1000, and the total adds all three: 120 + 300 + 5 =
        // 425.
        assertEquals("120/1000", ((TextView) view(R.id.textViewMonitoringOne)).getText().toString());
        assertEquals("300/1000", ((TextView) view(R.id.textViewMonitoringTwo)).getText().toString());
        assertEquals("5/1000", ((TextView) view(R.id.textViewMonitoringTest)).getText().toString());
        assertEquals("Общий онлайн: 425", ((TextView) view(R.id.textViewAllOnline)).getText().toString());
        int[] buttons = {R.id.imageViewBtnConnectOne, R.id.imageViewBtnConnectTwo, R.id.imageViewBtnConnectTest};
        for (int i = 0; i < 3; i++) {
            // The picker hides after each connect, so it is shown again before every tap; button i
            // sends selectSRV(i).
            game.mSelectServer.show(false);
            assertEquals(View.VISIBLE, view(R.id.screen_select_server).getVisibility());
            tap(view(buttons[i]));
            assertEquals("selectSRV(" + i + ")", lastCall());
            assertEquals(View.GONE, view(R.id.screen_select_server).getVisibility());
        }
    }

    @Test
    public void startedWithNothingLoadedThePickerShowsZeroes() throws Exception {
        // Config as a new process has it: the copy of the class outside the test sandbox, which nothing has set
        Config.serverOnline = (Integer[]) ClassLoader.getSystemClassLoader().loadClass(Config.class.getName()).getField("serverOnline").get(null);
        // The activity is rebuilt after the field is swapped, since the picker reads it when
        // built; with that untouched value, every count and the total read 0.
        game = Robolectric.buildActivity(GTASA.class).setup().get();
        assertEquals("0/1000", ((TextView) view(R.id.textViewMonitoringOne)).getText().toString());
        assertEquals("0/1000", ((TextView) view(R.id.textViewMonitoringTest)).getText().toString());
        assertEquals("Общий онлайн: 0", ((TextView) view(R.id.textViewAllOnline)).getText().toString());
    }

    @Test
    public void hudNotificationsShowTypesAndGoAway() {
        RecyclerView list = view(R.id.hud_notify_list);
        // Types 0, 1 and 2 get the success, error and warning backgrounds; type 7 matches none and
        // is dropped, leaving three. A duration of -1 never expires, and 2000 ms becomes the row's
        // progress maximum.
        game.showHudNotify(0, 2000, "OK", "saved");
        game.showHudNotify(1, -1, "Ошибка", "failed");
        game.showHudNotify(2, 60000, "Warning", "careful");
        game.showHudNotify(7, 2000, "?", "unknown type");
        // This short settle lets the RecyclerView lay out its rows before they are read.
        settle(50);
        assertEquals(3, game.mNotifyList.size());
        assertEquals(3, list.getChildCount());
        int[] backgrounds = {R.drawable.hud_notify_bg_success, R.drawable.hud_notify_bg_error, R.drawable.hud_notify_bg_warning};
        for (int i = 0; i < 3; i++) {
            assertEquals(backgrounds[i], resId(list.getChildAt(i).getBackground()));
        }
        assertEquals(2000, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress)).getMax());
        // After 2500 ms the 2000 ms item is gone, while the 60000 ms item is still there after
        // 12500 ms in all.
        settle(2500);
        assertEquals(Arrays.asList("Ошибка", "Warning"), Arrays.asList(game.mNotifyList.get(0).getTitle(), game.mNotifyList.get(1).getTitle()));
        settle(10000);
        assertEquals(2, game.mNotifyList.size());
        // Tapping a row removes its item whatever its duration; here the untimed error item goes.
        tap(list.getChildAt(0));
        assertEquals(1, game.mNotifyList.size());
        assertEquals("Warning", game.mNotifyList.get(0).getTitle());
    }

    @Test
    public void hudNotificationRowReusedForAnotherItemStopsTheOldCountdown() {
        RecyclerView list = view(R.id.hud_notify_list);
        for (int i = 0; i < 30; i++) game.showHudNotify(0, i < 5 ? 2000 : -1, "N" + i, "text");
        settle(50);
        // Scrolling down one screen moves the five counting rows off screen, so RecyclerView
        // rebinds their views to later items. When the countdowns end, only the timed items may
        // go, so all 25 untimed ones must remain.
        list.scrollBy(0, list.getHeight());
        settle(3000);
        assertEquals(25, game.mNotifyList.stream().filter(item -> item.getDuration() == -1).count());
    }

    @Test
    public void popupNotificationsStackQueueAndRespond() throws Exception {
        PopupNotification[] popups = new PopupNotification[5];
        for (int i = 0; i < 5; i++) {
            popups[i] = PopupNotification.newInstance(game);
            // Popup i gets id i + 1 and second argument i % 3. Only the third popup gets a 1000 ms
            // timeout, and only the second gets an empty button text.
            popups[i].show(i + 1, i % 3, i == 2 ? 1000 : -1, "text " + (i + 1), i == 1 ? "" : "OK");
        }
        // Showing the first popup again with its own id takes no extra slot and adds nothing to
        // the count.
        popups[0].show(1, 0, -1, "text 1 again", "OK");
        settle(10);
        // Four slots hold the first four popups and the fifth waits in the queue; the active count
        // covers both.
        assertEquals(5, PopupNotification.Companion.getMActiveNotifications());
        PopupNotification[] slots = PopupNotification.Companion.getMNotifications();
        assertEquals(Arrays.asList(popups[0], popups[1], popups[2], popups[3]), Arrays.asList(slots));
        assertEquals(Collections.singletonList(popups[4]), PopupNotification.Companion.getMQueuedNotifications());

        assertEquals(View.GONE, popupBinding(popups[1]).button.getVisibility());
        assertEquals("OK", popupBinding(popups[0]).button.getText().toString());
        // At 1500 ms the 1000 ms popup has timed out and sent its id and second argument, 3 and 2.
        // The queued popup then takes the freed slot at the end.
        settle(1500);
        assertEquals("sendPopupNotifyResponse(3, 2)", lastCall());
        assertEquals(Arrays.asList(popups[0], popups[1], popups[3], popups[4]), Arrays.asList(PopupNotification.Companion.getMNotifications()));
        assertTrue(PopupNotification.Companion.getMQueuedNotifications().isEmpty());
        // A button tap and a tap on the body both answer with the popup's id and second argument,
        // and the remaining popups shift to the front slots.
        tap(popupBinding(popups[0]).button);
        assertEquals("sendPopupNotifyResponse(1, 0)", lastCall());
        tap(popupBinding(popups[1]).getRoot());
        assertEquals("sendPopupNotifyResponse(2, 1)", lastCall());
        assertEquals(Arrays.asList(popups[3], popups[4], null, null), Arrays.asList(PopupNotification.Companion.getMNotifications()));
    }

    private static PopupNotificationBinding popupBinding(PopupNotification popup) throws Exception {
        // binding is private, so it is read by reflection to reach the button and the root view.
        Field field = PopupNotification.class.getDeclaredField("binding");
        field.setAccessible(true);
        return (PopupNotificationBinding) field.get(popup);
    }

    @Test
    public void radialMenusSendCodesAndSwapIcons() {
        game.mRadialMenu.show(0);
        settle(300);
        assertNotNull(view(R.id.give_doc));
        View stats = view(R.id.stats), trade = view(R.id.trade);
        // Stats is clicked, then trade 100 ms later; after the settle, the last code sent is 2 and
        // the menu is closed and removed.
        stats.performClick();
        settle(100);
        trade.performClick();
        settle(500);
        assertEquals("sendRadialMenuClicked(2)", lastCall());
        assertNull(view(R.id.give_doc));
        assertFalse(game.mRadialMenu.isShow());

        game.mRadialMenu.show(1);
        settle(300);
        // In menu 1 the engine button sends 13 and leaves the menu open.
        tap(view(R.id.engine));
        assertEquals("sendRadialMenuClicked(13)", lastCall());
        assertTrue(game.mRadialMenu.isShow());
        // Code 13 swaps the engine icon between its active and plain drawables. Code 14 shows or
        // hides the light layout, which is checked only after a settle.
        game.mRadialMenu.setButtonColor(true, 13);
        assertEquals(R.drawable.ic_radialmenu_car_engine_active, resId(((ImageView) view(R.id.engine_image)).getBackground()));
        game.mRadialMenu.setButtonColor(false, 13);
        assertEquals(R.drawable.ic_radialmenu_car_engine, resId(((ImageView) view(R.id.engine_image)).getBackground()));
        game.mRadialMenu.setButtonColor(true, 14);
        settle(300);
        assertEquals(View.VISIBLE, view(R.id.lightLayout).getVisibility());
        game.mRadialMenu.setButtonColor(false, 14);
        settle(300);
        assertEquals(View.GONE, view(R.id.lightLayout).getVisibility());

        // Showing menu 0 while menu 1 is open is refused with a HUD notification; the open menu's
        // close button then sends 9 and hides it.
        game.mRadialMenu.show(0);
        settle(50);
        assertNull(view(R.id.give_doc));
        assertEquals("Закройте сначала это окно!", game.mNotifyList.get(0).getDescription());
        tap(view(R.id.close));
        assertEquals("sendRadialMenuClicked(9)", lastCall());
        assertFalse(game.mRadialMenu.isShow());

        // An unknown menu type opens nothing and puts an error text somewhere in the window's view
        // tree, which texts searches.
        game.mRadialMenu.show(5);
        settle(300);
        assertFalse(game.mRadialMenu.isShow());
        assertTrue(texts(game.getWindow().getDecorView()).contains("Возникла проблема при отображении интерфейса. Попробуйте позже."));
    }

    @Test
    public void reconPanelSendsEachCodeAndExitCloses() {
        game.mRecon.show("Nick_Name");
        settle(300);
        assertEquals("Nick_Name", ((TextView) view(R.id.nick)).getText().toString());
        // A button's position in the array is the code it sends: stats sends 0 and exit sends 11.
        // Only exit closes the panel, since every earlier button stays tappable.
        int[] ids = {R.id.stats, R.id.demorgan, R.id.slap, R.id.rotate, R.id.kick, R.id.ban, R.id.warn, R.id.mute, R.id.left, R.id.right, R.id.update, R.id.exit};
        for (int code = 0; code < ids.length; code++) {
            tap(view(ids[code]));
            assertEquals("sendReconClicked(" + code + ")", lastCall());
        }
        assertNull(view(R.id.nick));
        game.mRecon.show("Nick_Name");
        settle(300);
        // Showing the panel with an empty name closes it if it is open.
        game.mRecon.show("");
        settle(300);
        assertNull(view(R.id.nick));
    }

    @Test
    public void spawnPlacesActiveSlotsSendTheirIndex() {
        // The six flags mark slots 0 to 5 as active; here exit_place, family home and home are
        // active. Home is slot 5, so its tap sends 5 and closes the picker.
        game.mSelectSpawnPlace.show(true, false, true, false, false, true);
        settle(50);
        assertEquals(R.drawable.ic_selectspawnplace_slot_active, resId(view(R.id.exit_place).getBackground()));
        assertEquals(R.drawable.ic_selectspawnplace_slot, resId(view(R.id.railway_station).getBackground()));
        assertEquals(R.drawable.ic_selectspawnplace_family_home_active, resId(((ImageView) view(R.id.family_home_image)).getDrawable()));
        // Inactive slots get no click listener, so performClick returns false and nothing is
        // recorded.
        assertFalse(view(R.id.railway_station).performClick());
        tap(view(R.id.home));
        assertEquals("sendSelectSpawnPlaceClicked(5)", lastCall());
        assertNull(view(R.id.home));

        game.mSelectSpawnPlace.show(false, true, false, false, false, false);
        settle(50);
        int calls = NvEventQueueActivity.engineCalls.size();
        assertFalse(view(R.id.exit_place).performClick());
        assertEquals(calls, NvEventQueueActivity.engineCalls.size());
        // Passing all six flags as false closes the picker.
        game.mSelectSpawnPlace.show(false, false, false, false, false, false);
        settle(300);
        assertNull(view(R.id.exit_place));
    }

    @Test
    public void hideFadesThenRemovesAndShowRebuilds() {
        game.mRecon.show("A_B");
        settle(300);
        View first = view(R.id.nick);
        // hideView fades first: the views stay attached and isShow stays true until the 300 ms
        // settle ends the fade.
        game.mRecon.hideView();
        assertNotNull("still attached while fading", view(R.id.nick));
        assertTrue(game.mRecon.isShow());
        settle(300);
        assertNull(view(R.id.nick));
        assertFalse(game.mRecon.isShow());
        // Showing again builds new views rather than reusing the hidden ones, and the container is
        // back at full alpha.
        game.mRecon.show("A_B");
        settle(300);
        assertNotSame(first, view(R.id.nick));
        assertEquals(1f, ((View) view(R.id.nick).getParent().getParent()).getAlpha(), 0.01f);

        // shown again while the hide fades (the host's clock ends a fade at its first frame):
        // rebuilt with the new data, and the old fade's end leaves it shown
        game.mRecon.hideView();
        game.mRecon.show("Anna_Smirnova");
        settle(300);
        assertEquals("Anna_Smirnova", ((TextView) view(R.id.nick)).getText().toString());
        assertTrue(game.mRecon.isShow());

        // Three shows run with no settle between them, and the last call's flags win, so only home
        // has a listener.
        game.mSelectSpawnPlace.show(true, false, false, false, false, false);
        game.mSelectSpawnPlace.show(false, false, false, false, false, false);
        game.mSelectSpawnPlace.show(false, false, false, false, false, true);
        settle(300);
        assertTrue(view(R.id.home).hasOnClickListeners());
        assertFalse(view(R.id.exit_place).hasOnClickListeners());
    }

    /**
     * Collects the text of every TextView under v, depth first, one per line.
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
