/*
 * Robolectric tests of the generate page. Each test starts with no library file, launches the app
 * with the saved activation flag, switches to the generate tab and drives its spinners, count
 * field and button. One test generates twice for one city and checks the appended lines and the
 * home total. The other checks the refusals and that nothing is written.
 */
package com.valrono.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrono.xingzhan.stubs.PhoneStart;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenerateFragmentTest {
    private MainActivity activity;
    private View page;

    @Before
    public void noLibrary() throws Exception {
        new File(FileUtil.PHONE_TXT).delete();
    }

    private void open(boolean active) throws Exception {
        PreferenceHelper.setActive(RuntimeEnvironment.getApplication(), active);
        activity = PhoneStart.launch(true);
        activity.findViewById(R.id.generateLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Lookups below are scoped to the button's parent, which must also hold the spinners,
        // count field and result text.
        page = (View) activity.findViewById(R.id.generateBtn).getParent();
    }

    private void generate(String count) {
        ((EditText) page.findViewById(R.id.numEdt)).setText(count);
        page.findViewById(R.id.generateBtn).performClick();
    }

    @Test
    public void generatesNumbersOfTheChosenCityForHome() throws Exception {
        open(true);
        Spinner province = page.findViewById(R.id.provinceLayout);
        Spinner city = page.findViewById(R.id.cityLayout);
        province.setSelection(2);
        // The province listener refills the city spinner later, so the test waits for this
        // province's three cities.
        PhoneStart.await(() -> city.getCount() == 3);
        city.setSelection(1);
        assertEquals("深圳", city.getSelectedItem());
        TextView result = page.findViewById(R.id.resultTxt);
        generate("3");
        PhoneStart.await(() -> result.getText().length() > 0);
        generate("4");
        // The first run already left text, so this wait looks for the second run's 4.
        PhoneStart.await(() -> result.getText().toString().contains("4"));

        List<String> lines = Files.readAllLines(new File(FileUtil.PHONE_TXT).toPath());
        assertEquals(2, lines.size());
        // There is one line per run, with 3 + 4 = 7 numbers in all.
        String[] numbers = (lines.get(0) + " " + lines.get(1)).split(" ");
        assertEquals(7, numbers.length);
        for (String number : numbers) {
            assertTrue(number, number.matches("(1382650|1392650|1862650)\\d{4}"));
        }
        activity.findViewById(R.id.homeLayout).performClick();
        TextView total = activity.findViewById(R.id.totleNumTxt);
        // The total shows 7 only after the home page recounts the library.
        PhoneStart.await(() -> total.getText().toString().equals("7"));
        assertEquals("7", total.getText().toString());
    }

    @Test
    public void generateRefusesWithoutActivationOrAValidCount() throws Exception {
        open(false);
        generate("3");
        assertEquals("未激活，请先激活", ShadowToast.getTextOfLatestToast());
        // Setting the static flag activates the app without any server answer.
        MainActivity.isActive = true;
        generate("");
        assertEquals("请输入生成数量", ShadowToast.getTextOfLatestToast());
        for (String count : new String[] {"0", "1001"}) {
            ShadowToast.reset();
            generate(count);
            assertEquals("请输入生成数量范围在1-1000之间", ShadowToast.getTextOfLatestToast());
        }
        // No refused click may create the file.
        assertFalse(new File(FileUtil.PHONE_TXT).exists());
    }
}
