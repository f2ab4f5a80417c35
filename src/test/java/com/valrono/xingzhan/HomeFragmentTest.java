/*
 * Robolectric tests of the home page against a ten-number library, written before each test as two
 * lines of six and four. Each test launches the app through PhoneStart, whose contacts provider
 * keeps rows in memory, and waits for the total of 10. It then presses import, add, clear or
 * clear-history and checks the texts, saved history, message background and the rows left in
 * groups, raw contacts, contacts and data. The column helper reads rows in _id order, so lists
 * compare in insertion order.
 */
package com.valrono.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.TextView;

import com.valrono.xingzhan.stubs.PhoneStart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final List<String> LIBRARY = Arrays.asList("13800000000", "13800000001", "13800000002", "13800000003",
            "13800000004", "13800000005", "13800000006", "13800000007", "13800000008", "13800000009");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private MainActivity activity;

    @Before
    public void writeLibrary() throws Exception {
        File library = new File(FileUtil.PHONE_TXT);
        library.getParentFile().mkdirs();
        // Six plus four numbers over two lines must still give a total of 10, so numbers are
        // counted, not lines.
        Files.write(library.toPath(), (String.join(" ", LIBRARY.subList(0, 6)) + "\n" + String.join(" ", LIBRARY.subList(6, 10)) + "\n").getBytes());
    }

    private void open(boolean active) throws Exception {
        PreferenceHelper.setActive(RuntimeEnvironment.getApplication(), active);
        activity = PhoneStart.launch(true);
        // Waiting for 10 means the home page has loaded the library before a test presses
        // anything.
        PhoneStart.await(() -> text(R.id.totleNumTxt).equals("10"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int button, String count) {
        ((EditText) activity.findViewById(R.id.numEdt)).setText(count);
        activity.findViewById(button).performClick();
    }

    private void tapAndWait(int button, String count, String message) throws Exception {
        tap(button, count);
        PhoneStart.await(() -> text(R.id.msgTxt).equals(message));
        assertEquals(message, text(R.id.msgTxt));
    }

    private List<String> column(android.net.Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[] {column}, selection, args, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private List<String> groupMembers() {
        // The group is the first one titled 造粉神器, the one the app makes, and get(0) throws if it
        // is missing. Members are group-membership data rows whose data1 holds that group id.
        String group = column(Groups.CONTENT_URI, Groups._ID, "title=?", "造粉神器").get(0);
        return column(Data.CONTENT_URI, Data.RAW_CONTACT_ID, "mimetype=? AND data1=?", GroupMembership.CONTENT_ITEM_TYPE, group);
    }

    /** A contact of the user's own, outside the group; returns its aggregate contact id. */
    private String userContact(ContentValues values) {
        // In the stub, a raw contact without contact_id gets a new contact. One with contact_id
        // set joins that contact, so two raw contacts can share one.
        String raw = resolver.insert(RawContacts.CONTENT_URI, values).getLastPathSegment();
        return column(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID, "_id=?", raw).get(0);
    }

    private int background() {
        // The drawable id the message background came from tells the blue, green and red states
        // apart.
        return shadowOf(activity.findViewById(R.id.msgLayout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void openingShowsCountsAndMakesTheGroupOnce() throws Exception {
        // A saved history of 4 must show at launch, though no number was taken in this run.
        PreferenceHelper.setHistoryNum(RuntimeEnvironment.getApplication(), 4);
        open(false);
        assertEquals("10", text(R.id.totleNumTxt));
        assertEquals("4", text(R.id.historyNumTxt));
        open(false);
        assertEquals(1, column(Groups.CONTENT_URI, Groups._ID, "title=?", "造粉神器").size());

        new File(FileUtil.PHONE_TXT).delete();
        // Without a library the launch only toasts, asking for the library to be generated first.
        PhoneStart.launch(true);
        PhoneStart.await(() -> "请先生成号码库".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先生成号码库", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importThenAddTakeTheNextNumbersIntoTheGroup() throws Exception {
        open(true);
        tapAndWait(R.id.importBtn, "3", "添加通讯录完成");
        assertEquals("3", text(R.id.historyNumTxt));
        // Import 3 then add 2 take numbers one to five in file order, so the next press starts at
        // the sixth.
        tapAndWait(R.id.addBtn, "2", "添加通讯录完成");

        assertEquals("5", text(R.id.historyNumTxt));
        assertEquals(5, PreferenceHelper.getHistoryNum(activity));
        // The phone rows, in _id order, are exactly the first five library numbers.
        assertEquals(LIBRARY.subList(0, 5), column(Data.CONTENT_URI, Phone.NUMBER, "mimetype=?", Phone.CONTENT_ITEM_TYPE));
        assertEquals(5, groupMembers().size());
        assertEquals(R.drawable.msg_bg_blue, background());

        // Closing the stub's database makes every later provider call fail. The failed add must
        // leave history at 5.
        ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI).shutdown();
        tap(R.id.addBtn, "2");
        PhoneStart.await(() -> "添加通讯录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加通讯录失败", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(R.id.historyNumTxt));
        assertEquals(5, PreferenceHelper.getHistoryNum(activity));
    }

    @Test
    public void clearRemovesTheGroupsContactsAndNoOther() throws Exception {
        open(true);
        String joined = userContact(new ContentValues());
        ContentValues second = new ContentValues();
        second.put(RawContacts.CONTACT_ID, joined);
        // The first user contact now has two raw contacts: the one made with it and one joined by
        // contact_id.
        userContact(second);
        tapAndWait(R.id.importBtn, "4", "添加通讯录完成");
        // This contact is made after the import, so clear must spare contacts made both before and
        // after it.
        String later = userContact(new ContentValues());
        activity.findViewById(R.id.clearBtn).performClick();
        PhoneStart.await(() -> text(R.id.msgTxt).equals("清空通讯录完成"));

        assertEquals("清空通讯录完成", text(R.id.msgTxt));
        assertEquals(0, groupMembers().size());
        // Only the two user contacts remain, and the four imported ones are gone.
        assertEquals(Arrays.asList(joined, later), column(Contacts.CONTENT_URI, Contacts._ID, null));
        // Three raw contacts stay: two under the first user contact and one under the later one.
        assertEquals(3, column(RawContacts.CONTENT_URI, RawContacts._ID, null).size());
        // User contacts were made without data, so zero rows means every imported phone and
        // membership row was removed.
        assertEquals(0, column(Data.CONTENT_URI, Data._ID, null).size());
        assertEquals(R.drawable.msg_bg_green, background());
    }

    @Test
    public void clearHistoryStartsAgainFromTheFirstNumber() throws Exception {
        PreferenceHelper.setHistoryNum(RuntimeEnvironment.getApplication(), 7);
        open(true);
        activity.findViewById(R.id.deleteBtn).performClick();

        assertEquals("清空历史完成", text(R.id.msgTxt));
        assertEquals("0", text(R.id.historyNumTxt));
        assertEquals(0, PreferenceHelper.getHistoryNum(activity));
        assertEquals(R.drawable.msg_bg_red, background());
    }

    @Test
    public void buttonsRefuseWithoutActivationOrAValidCount() throws Exception {
        PreferenceHelper.setHistoryNum(RuntimeEnvironment.getApplication(), 2);
        open(false);
        // All four buttons, clear and clear-history included, refuse while inactive.
        for (int button : new int[] {R.id.importBtn, R.id.addBtn, R.id.clearBtn, R.id.deleteBtn}) {
            ShadowToast.reset();
            tap(button, "3");
            assertEquals("未激活，请先激活", ShadowToast.getTextOfLatestToast());
        }
        MainActivity.isActive = true;
        tap(R.id.importBtn, "");
        assertEquals("请输入导入数量", ShadowToast.getTextOfLatestToast());
        for (String count : new String[] {"0", "1001"}) {
            tap(R.id.addBtn, count);
            assertEquals("请输入生成数量范围在1-1000之间", ShadowToast.getTextOfLatestToast());
        }
        // No refused tap may change the saved history of 2.
        assertEquals("2", text(R.id.historyNumTxt));
    }
}
