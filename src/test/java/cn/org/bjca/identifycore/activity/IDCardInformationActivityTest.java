/*
 * Drives the card-information screen under Robolectric, with a static OcrCallBack2 that adds every
 * OCRParams the screen returns to results, in arrival order. start sets that callback and then
 * builds the activity from an intent carrying the card side, the showPersonInfo flag and a
 * prefilled OCRParams. tearDown clears the static callback and instance so that no test sees
 * another's screen. The tests cover a failed camera recognition passed to the callback and then
 * typed data, the order of the form's checks, prefilled data returned at once when the form is
 * hidden, and consent still being asked when a hidden form has nothing to prefill.
 */
package cn.org.bjca.identifycore.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.identifycore.R;
import cn.org.bjca.identifycore.callback.OcrCallBack2;
import cn.org.bjca.identifycore.enums.CtidIDCardSide;
import cn.org.bjca.identifycore.enums.CtidModelEnum;
import cn.org.bjca.identifycore.params.OCRParams;

import static com.fentador.qcdzhapp.server.Seed.ZHANG_CERNO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDCardInformationActivityTest {

    /**
     * Every result passed to the callback, in order; JUnit makes a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<OCRParams> results = new ArrayList<>();

    @After
    public void tearDown() {
        // Both fields are static, so they outlive the activity and would carry into the next test
        // if left set.
        IDCardInformationActivity.ocrCallback = null;
        IDCardInformationActivity.instance = null;
    }

    /** Starts the screen as the CTID SDK's OcrLauncher does: the callback first, then the extras. */
    private IDCardInformationActivity start(CtidIDCardSide side, boolean showPersonInfo, String name, String number, String... dates) {
        // The callback must exist before setup() runs onCreate, because a hidden form returns its
        // result during setup (see prefilledDataIsReturnedAtOnceWhenNotShown).
        IDCardInformationActivity.ocrCallback = new OcrCallBack2(RuntimeEnvironment.getApplication()) {
            @Override
            public void onResult(OCRParams params) {
                results.add(params);
            }
        };
        OCRParams prefill = new OCRParams();
        prefill.setUserName(name);
        prefill.setUserIDCardNumber(number);
        // Dates are set only when exactly two are given, as start then end; for example
        // "20150301", "20350301" become start 20150301 and end 20350301, and with no dates the
        // prefill carries none.
        if (dates.length == 2) {
            prefill.setStartDate(dates[0]);
            prefill.setEndDate(dates[1]);
        }
        // The info side gets MODEL_0X40 and every other side gets MODEL_0X10.
        prefill.setCtidModelEnum(side == CtidIDCardSide.INFO_SIDE ? CtidModelEnum.MODEL_0X40 : CtidModelEnum.MODEL_0X10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDCardInformationActivity.class)
                .putExtra("IDCardSide", side).putExtra("showPersonInfo", showPersonInfo).putExtra("mOCRParams", prefill);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and any immediate result is already in results.
        return Robolectric.buildActivity(IDCardInformationActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, so text watchers fire but no key events are sent.
     */
    private static void type(IDCardInformationActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Opens the privacy dialog from its row, checks its message and accepts it; accepting must
     * both tick privacy_check and dismiss the dialog.
     */
    private static void agreeToPrivacy(IDCardInformationActivity a) {
        a.findViewById(R.id.ll_privacy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("证件有效期用于身份核验"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(((CheckBox) a.findViewById(R.id.privacy_check)).isChecked());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ocrFailureReachesTheCallbackThenTypedDataIsReturned() {
        IDCardInformationActivity a = start(CtidIDCardSide.BOTH_SIDE, true, null, null);

        // this device has no recognition component: its answer goes to the caller as is
        a.findViewById(R.id.bjca_ocr_cameraRecognition).performClick();
        // Runs the tasks queued on the main looper so that the failure the click produced has
        // reached the callback before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // The failure's code and message reach the caller unchanged.
        assertEquals("0x0013", results.get(0).getErrCode());
        assertEquals("本设备不支持证件拍照识别，请手动填写证件信息", results.get(0).getErrMsg());

        // the user types the card's data instead, with a long-term card
        type(a, R.id.bjca_ocr_name, "张三");
        type(a, R.id.bjca_ocr_idcard, ZHANG_CERNO);
        type(a, R.id.bjca_ocr_from_year, "2015");
        type(a, R.id.bjca_ocr_from_month, "03");
        type(a, R.id.bjca_ocr_from_day, "01");
        // The long-term box takes the place of the end date fields; the result below reports it as
        // 00000000.
        a.findViewById(R.id.timecheckBox).performClick();
        agreeToPrivacy(a);
        a.findViewById(R.id.bjca_head_next).performClick();

        // Index 1, because index 0 still holds the recognition failure.
        OCRParams result = results.get(1);
        assertEquals("0x0000", result.getErrCode());
        assertEquals("张三", result.getUserName());
        assertEquals(ZHANG_CERNO, result.getUserIDCardNumber());
        // The three start fields are joined as yyyyMMdd: 2015, 03 and 01 give 20150301.
        assertEquals("20150301", result.getStartDate());
        assertEquals("00000000", result.getEndDate());
        // with the form shown, the caller closes the screen when it is done with the result
        assertFalse(a.isFinishing());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsReturned() {
        // Each click stops at the first failing check, so the toasts show the order: consent,
        // name, ID number, then dates.
        IDCardInformationActivity a = start(CtidIDCardSide.BOTH_SIDE, true, null, null);
        View next = a.findViewById(R.id.bjca_head_next);

        next.performClick();
        assertEquals("未同意协议", ShadowToast.getTextOfLatestToast());
        agreeToPrivacy(a);
        next.performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.bjca_ocr_name, "张三");
        // Keeps the first 17 characters and puts 0 last, which gives a number the form rejects, as
        // the toast shows.
        type(a, R.id.bjca_ocr_idcard, ZHANG_CERNO.substring(0, 17) + "0");
        next.performClick();
        assertEquals("证件号不正确，支持数字、英文大写X", ShadowToast.getTextOfLatestToast());
        // leaving the number field shows the error line in place of the hint
        a.findViewById(R.id.bjca_ocr_idcard).getOnFocusChangeListener().onFocusChange(a.findViewById(R.id.bjca_ocr_idcard), false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bjca_hint_info).getVisibility());
        type(a, R.id.bjca_ocr_idcard, ZHANG_CERNO);
        type(a, R.id.bjca_ocr_from_year, "2015");
        type(a, R.id.bjca_ocr_from_month, "03");
        type(a, R.id.bjca_ocr_from_day, "01");
        next.performClick();
        // The name, the number and the start date pass, but there is neither an end date nor the
        // long-term box, so the date check fails.
        assertEquals("日期格式应为 yyyy年mm月dd日", ShadowToast.getTextOfLatestToast());
        // No click got past the checks, so the callback was never called.
        assertTrue(results.isEmpty());
    }

    @Test
    public void prefilledDataIsReturnedAtOnceWhenNotShown() {
        // With showPersonInfo false and a name and number prefilled, the result is returned and
        // the screen finishes during setup, so results already holds one entry when start returns.
        IDCardInformationActivity a = start(CtidIDCardSide.INFO_SIDE, false, "张三", ZHANG_CERNO);

        assertEquals(1, results.size());
        assertEquals("0x0000", results.get(0).getErrCode());
        assertEquals("张三", results.get(0).getUserName());
        assertEquals(ZHANG_CERNO, results.get(0).getUserIDCardNumber());
        assertTrue(a.isFinishing());

        // the flag side with its dates likewise
        a = start(CtidIDCardSide.FLAG_SIDE, false, "张三", ZHANG_CERNO, "20150301", "20350301");
        // The first call's entry is still in results, so the flag side's result is at index 1.
        assertEquals(2, results.size());
        assertEquals("0x0000", results.get(1).getErrCode());
        assertEquals(ZHANG_CERNO, results.get(1).getUserIDCardNumber());
        assertEquals("20150301", results.get(1).getStartDate());
        assertEquals("20350301", results.get(1).getEndDate());
        assertTrue(a.isFinishing());
    }

    /** Without showPersonInfo but with nothing to prefill, the form is shown: what is typed needs consent. */
    @Test
    public void typedDataNeedsConsentWithoutShowPersonInfo() {
        // On the info side only the name and number are typed, with no dates; the first click
        // still stops only at consent.
        IDCardInformationActivity a = start(CtidIDCardSide.INFO_SIDE, false, null, null);
        type(a, R.id.bjca_ocr_name, "张三");
        type(a, R.id.bjca_ocr_idcard, ZHANG_CERNO);
        a.findViewById(R.id.bjca_head_next).performClick();
        assertEquals("未同意协议", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        ((CheckBox) a.findViewById(R.id.privacy_check)).setChecked(true);
        a.findViewById(R.id.bjca_head_next).performClick();
        assertEquals(ZHANG_CERNO, results.get(0).getUserIDCardNumber());
        assertTrue(a.isFinishing());
    }
}
