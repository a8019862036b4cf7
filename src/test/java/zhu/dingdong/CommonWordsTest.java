/*
 * Opens the word-picking screen from a new record's menu with a title already typed. The tests
 * then check how taps, the ok, empty and cancel buttons, and the add, rename and delete dialogs
 * change the title and the list. They rely on the list starting with seven words, 血压值 first, and
 * on a new word going to the top. Changes are made through the latest input dialog (enter) and the
 * latest action popup (popup, choose).
 */
package zhu.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

/** The common words screen Changyongci_select, opened from a new record. */
public class CommonWordsTest extends AppCase {

    Changyongci_select open(String title) throws Exception {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_new);
        Add_An_Account add = (Add_An_Account) follow(main);
        // The title is typed before the word screen opens, so that screen starts from it.
        RecordTest.type(add, R.id.title, title);
        menu(add, R.id.action_changyongci);
        return (Changyongci_select) follow(add);
    }

    static String word(ListView list, int position) {
        return ((Changyongci_item) list.getAdapter().getItem(position)).gettitle();
    }

    /** Types into the latest input dialog and taps its positive button. */
    static void enter(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        // The latest dialog's custom view is taken to be the text field that the positive button
        // reads.
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Asserting that it still shows keeps a popup closed by an earlier step from being used by
        // mistake.
        assertTrue(popup.isShowing());
        return popup;
    }

    static void choose(PopupWindow popup, int position) {
        ((ListView) popup.getContentView().findViewById(R.id.lvShouCangPop)).performItemClick(null, position, position);
        idle();
    }

    @Test
    public void tappedWordIsAppendedAndOkKeepsTitle() throws Exception {
        Changyongci_select words = open("午饭 ");
        ListView list = words.findViewById(R.id.changyongci_listView);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("血压值", word(list, 0));
        // The trailing space of "午饭 " is dropped when the tapped word is appended, giving 午饭步数.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("午饭步数", RecordTest.text(words, R.id.title));

        click(words, R.id.ok);
        Add_An_Account add = (Add_An_Account) follow(words);
        assertEquals("午饭步数", RecordTest.text(add, R.id.title));
    }

    @Test
    public void emptyAndCancelDropTheTitle() throws Exception {
        Changyongci_select words = open("早饭");
        click(words, R.id.empty);
        assertEquals("", RecordTest.text(words, R.id.title));
        // Cancel puts back the title the screen was opened with, both in AppContextData and on the
        // record screen, even after empty cleared it.
        click(words, R.id.cancel);
        assertEquals("早饭", AppContextData.getTitle());
        Add_An_Account add = (Add_An_Account) follow(words);
        assertEquals("早饭", RecordTest.text(add, R.id.title));
    }

    @Test
    public void blankWordIsRefused() throws Exception {
        Changyongci_select words = open("");
        ListView list = words.findViewById(R.id.changyongci_listView);
        click(words, R.id.add);
        // A spaces-only word is refused with a toast, and the dialog stays open, leaving seven
        // words.
        enter("  ");
        assertEquals("不能输入空的内容。", toast());
        assertTrue(dialog().isShowing());
        assertEquals(7, list.getAdapter().getCount());

        // The row's own button opens the same action popup as a long press; item 1 renames, and a
        // blank new name is refused as well.
        list.getChildAt(0).findViewById(R.id.changyongci_button).performClick();
        choose(popup(), 1);
        enter(" ");
        assertTrue(dialog().isShowing());
        assertEquals("血压值", word(list, 0));
    }

    @Test
    public void wordsAreAddedRenamedAndDeleted() throws Exception {
        Changyongci_select words = open("");
        ListView list = words.findViewById(R.id.changyongci_listView);
        click(words, R.id.add);
        enter("外卖");
        assertEquals("外卖", word(list, 0));
        assertEquals(8, list.getAdapter().getCount());

        longPress(list, 0);
        PopupWindow popup = popup();
        ListView actions = popup.getContentView().findViewById(R.id.lvShouCangPop);
        assertEquals("删除", actions.getAdapter().getItem(0));
        assertEquals("修改", actions.getAdapter().getItem(1));
        assertEquals("取消", actions.getAdapter().getItem(2));
        // Item 1 is 修改, which opens an input dialog prefilled with the current word.
        choose(popup, 1);
        assertEquals("外卖", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        enter("夜宵");
        assertEquals("夜宵", word(list, 0));

        list.getChildAt(0).findViewById(R.id.changyongci_button).performClick();
        // Item 2 (取消) changes nothing; item 0 (删除) asks with the word as the message and deletes
        // only on the positive answer.
        choose(popup(), 2);
        assertEquals(8, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.changyongci_button).performClick();
        choose(popup(), 0);
        assertEquals("夜宵", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("血压值", word(list, 0));
    }
}
