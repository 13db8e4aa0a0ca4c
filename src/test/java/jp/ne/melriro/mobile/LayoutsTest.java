package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The layouts the app inflates for rows and dialogs off the screens' main paths (the screens,
 * their menus and the participant and log list rows open in the job tests): each inflates in the
 * running app and holds the views its code looks up, of the class the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private MainActivity a;

    @Test
    public void rowAndDialogLayoutsHoldTheViewsTheirCodeLooksUp() throws Exception {
        AppRun run = new AppRun();
        try {
            a = run.start(AppRun.launcher(), 0);
            // MainScreen's self-view menu: white balance dialog, exposure and zoom seek bars
            View v = inflate(R.layout.whitebalance_dialog, LinearLayout.class);
            has(v, View.class, R.id.title_whitebalance);
            has(v, LinearLayout.class, R.id.whitebalance_item_awb, R.id.whitebalance_item_incandescent,
                    R.id.whitebalance_item_fluorescent, R.id.whitebalance_item_daylight,
                    R.id.whitebalance_item_cloudy, R.id.whitebalance_item_shade);
            has(v, ImageView.class, R.id.icon_awb, R.id.icon_incandescent, R.id.icon_fluorescent,
                    R.id.icon_daylight, R.id.icon_cloudy, R.id.icon_shade);
            has(v, TextView.class, R.id.mode_name_awb, R.id.mode_name_incandescent, R.id.mode_name_fluorescent,
                    R.id.mode_name_daylight, R.id.mode_name_cloudy, R.id.mode_name_shade);
            v = inflate(R.layout.main_seek_bar_layout, LinearLayout.class);
            has(v, ImageView.class, R.id.seek_bar_iv);
            has(v, TextView.class, R.id.seek_bar_tv);
            has(v, SeekBar.class, R.id.seek_bar);
            // MainActivity's remote-setting confirmation and its rows
            v = inflate(R.layout.remote_setting_dialog, LinearLayout.class);
            has(v, TextView.class, R.id.remote_setting_dialog_item, R.id.remote_setting_dialog_value);
            has(v, ScrollView.class, R.id.remote_setting_dialog_scroll);
            has(v, TableLayout.class, R.id.remote_setting_dialog_table);
            v = inflate(R.layout.remote_setting_row, TableRow.class);
            has(v, TextView.class, R.id.remote_setting_row_item, R.id.remote_setting_row_value);
            // Rows: URL history (ConnectionSetFrag), message inbox (MessageFrag), text box (TextBox)
            v = inflate(R.layout.list_url, View.class);
            has(v, TextView.class, R.id.url);
            has(v, LinearLayout.class, R.id.url_delete);
            has(inflate(R.layout.message_item, View.class), TextView.class, R.id.msg_list_text);
            v = inflate(R.layout.textbox_item, View.class);
            has(v, LinearLayout.class, R.id.tb_linear);
            has(v, TextView.class, R.id.tb_date, R.id.tb_msg);
            // QuestionnaireFrag's lists: an ArrayAdapter's own rows, which must be text views
            ArrayAdapter<String> adapter = new ArrayAdapter<>(a, R.layout.questionnaire_list);
            adapter.add("A/B");
            assertEquals("A/B", ((TextView) adapter.getView(0, null, new ListView(a))).getText().toString());
        } finally {
            run.stop();
        }
    }

    private View inflate(int layout, Class<?> rootClass) {
        View v = a.getLayoutInflater().inflate(layout, null);
        assertTrue(a.getResources().getResourceEntryName(layout), rootClass.isInstance(v));
        return v;
    }

    private void has(View root, Class<?> c, int... ids) {
        for (int id : ids) {
            assertTrue(a.getResources().getResourceEntryName(id), c.isInstance(root.findViewById(id)));
        }
    }
}
