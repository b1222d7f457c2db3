/*
 * Drives the emoji and sticker panel inside ChatDetailActivity. open() creates a user session
 * under a fresh random identifier, starts the chat screen for it, drains the main looper and keeps
 * the panel. Helpers find the pager, tab row and page dots inside the panel, and scroll or click
 * before draining the looper again. grid() picks the current page's GridView by its tag. The tests
 * cover paging, dots, cell sizes, inserting and sending emoji and stickers, tab switching,
 * burn-mode colours and the sticker model.
 */
package com.w6s.emoji;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foreverht.db.service.repository.SessionDbService;
import com.rockerhieu.emojicon.emoji.People;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.FileManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emoji and sticker panel under the chat screen's text field. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    /**
     * Kept so tearDown can destroy the activity; stays null if open() never ran.
     */
    private ActivityController<ChatDetailActivity> controller;
    private String identifier;
    private ChatDetailActivity activity;
    private EmojiLayout panel;

    @After
    public void tearDown() {
        if (null != controller) controller.destroy();
    }

    private void open() {
        // A random suffix gives each test its own session, so messages sent in one test are not
        // counted in another.
        identifier = "bob-" + UUID.randomUUID();
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier(identifier).setName("Bob").setType(SessionType.User));
        controller = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatDetailActivity.createIntent(BaseApplication.appContext, identifier)).setup();
        // Draining the looper runs the work posted during setup before the panel is read.
        shadowOf(getMainLooper()).idle();
        activity = controller.get();
        panel = activity.findViewById(R.id.chat_detail_emoji);
    }

    private <T extends View> T find(int id) {
        return panel.findViewById(id);
    }

    private ViewPager pager() {
        return find(com.rockerhieu.emojicon.R.id.vpEmotioin);
    }

    private LinearLayout tabs() {
        return find(com.rockerhieu.emojicon.R.id.llTabContainer);
    }

    /** The visible page dots as "o" (selected) and "." */
    private String dots() {
        LinearLayout dots = find(com.rockerhieu.emojicon.R.id.llPageNumber);
        StringBuilder shown = new StringBuilder();
        // Hidden dots are skipped, so the string has one character per page of the current tab.
        for (int i = 0; i < dots.getChildCount(); i++) {
            View dot = dots.getChildAt(i);
            if (dot.getVisibility() == View.VISIBLE) shown.append(dot.isSelected() ? 'o' : '.');
        }
        return shown.toString();
    }

    private void scrollTo(int page) {
        // Passing false skips the scroll animation; idling then runs the page-change callbacks
        // that move the dots.
        pager().setCurrentItem(page, false);
        shadowOf(getMainLooper()).idle();
    }

    private void clickTab(int tab) {
        tabs().getChildAt(tab).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The grid of the page shown. */
    private GridView grid() {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a page whose first child is its grid. The pager can hold pages
            // beside the current one, hence the match on the tag.
            GridView grid = (GridView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            // equals boxes getCurrentItem() to an Integer, so only an Integer tag matches.
            if (grid.getTag().equals(pager.getCurrentItem())) return grid;
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private void tap(int position) {
        GridView grid = grid();
        // performItemClick fires the grid's item listener as a tap would, with the cell view,
        // position and id.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void panelShowsTheEmojiTabAStickerTabPagesAndDots() {
        open();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.chat_detail_title)).getText().toString());
        assertEquals(2, tabs().getChildCount());
        // 80 emoji, 32 a page in 8 columns: pages of 32, 32 and 16
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("o..", dots());
        assertEquals(8, grid().getNumColumns());
        assertEquals(32, grid().getAdapter().getCount());
        // a row is a fifth of the panel less 35dp, less 20px: (250 - 35) / 5 - 20 at mdpi
        assertEquals(23, grid().getChildAt(0).getLayoutParams().height);
        // The first cell holds U+1F600, written as its UTF-16 surrogate pair.
        assertEquals("\uD83D\uDE00", ((TextView) ((ViewGroup) grid().getChildAt(0)).getChildAt(0)).getText().toString());
        scrollTo(2);
        assertEquals(16, grid().getAdapter().getCount());
        // a new size (the keyboard opening) rebuilds the pages, not the panel
        panel.layout(0, 0, panel.getWidth(), panel.getHeight() / 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, tabs().getChildCount());
        assertEquals(1, panel.getChildCount());

        // the catalogue is the emoticons U+1F600..U+1F64F, handed out as they are
        assertSame(People.DATA, EmojiManager.getInstance().getEmojis());
        assertEquals(80, EmojiManager.getInstance().getEmojiCount());
        // Index 79 is the last of 80: 0x1F600 + 79 = 0x1F64F.
        assertEquals(0x1F64F, EmojiManager.getInstance().getEmojis()[79].getEmoji().codePointAt(0));

        // no session under the identifier: nothing to open
        ActivityController<ChatDetailActivity> none = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatDetailActivity.newIntent(BaseApplication.appContext, "nobody-" + UUID.randomUUID())).setup();
        // With no matching session the screen finishes during setup. It is destroyed here because
        // tearDown only knows the main controller.
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    @Test
    public void pickedEmojiGoesIntoTheFieldAndIsSentWithIt() {
        open();
        EditText input = activity.findViewById(R.id.chat_detail_input);
        input.setText("ab");
        // The caret sits between a and b, so the emoji must be inserted at the cursor rather than
        // appended.
        input.setSelection(1);
        scrollTo(1);
        tap(3);
        // Page 1 starts after page 0's 32 emoji, so cell 3 there is catalogue index 35.
        String emoji = People.DATA[32 + 3].getEmoji();
        assertEquals("a" + emoji + "b", input.getText().toString());

        activity.findViewById(R.id.chat_detail_send).performClick();
        // Sending clears the field, stores a text message under the session and makes it the
        // session's last message text.
        assertEquals("", input.getText().toString());
        List<ChatPostMessage> sent = SessionManager.getInstance().getMessages(identifier);
        assertEquals("a" + emoji + "b", ((TextChatMessage) sent.get(0)).text);
        assertEquals("a" + emoji + "b", SessionDbService.getInstance().querySession(identifier).lastMessageText);
        // an empty field sends nothing
        activity.findViewById(R.id.chat_detail_send).performClick();
        assertEquals(1, SessionManager.getInstance().getMessages(identifier).size());
    }

    @Test
    public void pickedStickerIsSentAsAStickerMessage() {
        open();
        clickTab(1);
        scrollTo(1);
        // 9 stickers: the second page holds the ninth alone
        assertEquals(1, grid().getAdapter().getCount());
        tap(0);

        List<ChatPostMessage> sent = SessionManager.getInstance().getMessages(identifier);
        assertEquals(1, sent.size());
        ChatStickerMessage sticker = (ChatStickerMessage) sent.get(0);
        File image = new File(FileManager.getInstance().getStickerDirPath("shapes"), "s09.png");
        assertEquals("file://" + image.getAbsolutePath(), sticker.getStickerUrl());
        assertTrue(image.isFile());
        assertEquals(80, sticker.getWidth());
        assertEquals(80, sticker.getHeight());
        // The session's last message text is the sticker string resource, not a path.
        assertEquals(activity.getString(R.string.chat_sticker_message),
                SessionDbService.getInstance().querySession(identifier).lastMessageText);
    }

    @Test
    public void switchingTabsRebuildsThePagesAndScrollingMovesTheDots() {
        open();
        scrollTo(1);
        // Dots follow the page: on page 1 of 3 the middle one is selected.
        assertEquals(".o.", dots());

        clickTab(1);
        // The sticker tab's 9 stickers, 8 a page in 4 columns, need 2 pages, and the dots return
        // to the first.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("o.", dots());
        assertEquals(4, grid().getNumColumns());
        assertEquals(8, grid().getAdapter().getCount());
        View cell = grid().getChildAt(0);
        // A sticker cell shows its tag as a label in the cell's second child.
        assertEquals("Red circle", ((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString());
        scrollTo(1);
        assertEquals(".o", dots());

        clickTab(0);
        // Back on the emoji tab the pager has 3 pages again and starts at the first, not the page
        // last shown.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("o..", dots());
    }

    @Test
    public void addButtonCallsTheClickListener() {
        open();
        View add = find(com.rockerhieu.emojicon.R.id.rlEmotionAdd);
        // The add button stays hidden until setEmotionAddVisiable(true).
        assertEquals(View.GONE, add.getVisibility());
        panel.setEmotionAddVisiable(true);
        assertEquals(View.VISIBLE, add.getVisibility());

        List<View> clicked = new ArrayList<>();
        panel.setEmotionExtClickListener(clicked::add);
        // The null call does not replace the listener set before it; the click still records the
        // add button exactly once.
        panel.setEmotionExtClickListener(null);
        add.performClick();
        assertEquals(1, clicked.size());
        assertSame(add, clicked.get(0));
    }

    @Test
    public void burnModePaintsTheTabBar() {
        open();
        int burn = activity.getColor(com.rockerhieu.emojicon.R.color.burn_mode);
        int white = activity.getColor(com.rockerhieu.emojicon.R.color.white);
        panel.setBurnMode(true);
        assertEquals(burn, ((ColorDrawable) tabs().getBackground()).getColor());
        // switching tab keeps the burn colour
        clickTab(1);
        // After the tab switch every tab button carries the burn colour, not only the bar.
        for (int i = 0; i < tabs().getChildCount(); i++) {
            assertEquals(burn, ((ColorDrawable) tabs().getChildAt(i).getBackground()).getColor());
        }
        panel.setBurnMode(false);
        // Turning burn mode off puts white back on the bar and on the tab just selected.
        assertEquals(white, ((ColorDrawable) tabs().getBackground()).getColor());
        assertEquals(white, ((ColorDrawable) tabs().getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void stickerModel() {
        open();
        clickTab(1);
        // The third item on the sticker tab's first page, tagged Blue circle.
        StickerItem item = (StickerItem) grid().getAdapter().getItem(2);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; otherwise createFromParcel would start
        // past the written data.
        parcel.setDataPosition(0);
        StickerItem copy = StickerItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(item, copy);
        assertEquals(item.hashCode(), copy.hashCode());
        assertEquals("Blue circle", copy.getTag());
        assertEquals(".png", copy.getExtension());
        assertEquals(80, copy.getWidth());
        // Same group, tag, width and extension but index 3 and name s03, and still not equal to
        // the copy.
        assertNotEquals(item, new StickerItem("shapes", 3, "Blue circle", "s03", 80, 80, ".png"));

        StickerGroup group = EmojiGroupManager.Companion.getInstance().getGroup("shapes");
        // The group is compared by value: id shapes, type other, a false flag and 9 stickers.
        assertEquals(new StickerGroup("shapes", "other", false, 9), group);
        String icon = group.getIconUri();
        assertTrue(icon.startsWith("file://" + FileManager.getInstance().getStickerDirPath("shapes") + "/s0"));
        assertTrue(new File(icon.substring("file://".length())).isFile());
        assertEquals(9, group.getStickers().size());
    }
}
