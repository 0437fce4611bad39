/*
 * Tests five paid credit-check screens opened from the home tab. Before every test a new AliPay
 * key is seeded and payment is answered as paid. Each test first checks the empty-input refusal,
 * then looks up known people and compares the result line's text and colour, or the rows of the
 * result list. StubServer.notJson makes the next answers non-JSON to reach the no-result text, and
 * StubServer.start is called again to go back to normal answers.
 */
package com.bralera.ai.yonggongbao.check;

import static com.bralera.ai.yonggongbao.check.Checks.check;
import static com.bralera.ai.yonggongbao.check.Checks.result;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.CrediblePersonCheckActivity;
import com.bralera.ai.yonggongbao.activity.HaveCarNumActivity;
import com.bralera.ai.yonggongbao.activity.MultiApplyCheckActivity;
import com.bralera.ai.yonggongbao.activity.NetLoadCheckActivity;
import com.bralera.ai.yonggongbao.activity.ProfessionalQuaCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

// The paid credit checks from the home screen, each person's own result from the stand-in server.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Checks.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
public class CreditChecksTest {
    /**
     * Three ID numbers; each person's expected result depends on the number sent with their name.
     */
    static final String ZHANG = "110101199001011237", LI = "31010419850715224X", WANG = "440305199211083311";

    /**
     * Runs before each test: starts StubServer, writes a new key file, and sets payment to paid
     * with no orders recorded.
     */
    @Before
    public void paid() throws Exception {
        StubServer.start();
        Checks.seedAliPay();
        Checks.paid(true);
    }

    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // The list is measured and laid out into a tall 1080×5000 area so its child rows exist
        // before their texts are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return TestViews.texts(list);
    }

    @Test
    public void multiApplyShowsThePersonsApplications() {
        Activity a = Checks.open(Checks.home(), R.id.multi_apply_layout, MultiApplyCheckActivity.class);
        Checks.refusesEmpty(a, "身份证号码不能为空");
        check(a, "张三", ZHANG, "13800138000");
        assertEquals("近 1 个月申请次数: 0\n近 3 个月申请次数: 1\n近 6 个月申请次数: 2\n近 12 个月申请次数: 5\n"
                + "最近一次申请时间: 2024-03-15\n近 12 个月申请机构数: 3\n近 12 个月消费金融类申请机构数: 1\n"
                + "近 12 个月网络贷款类申请机构数: 2", result(a, R.color.color_match_success));
        // null leaves the earlier ID and phone in place, so only the name changes and it no longer
        // matches the number.
        check(a, "李四", null, null);
        assertEquals("身份证号与姓名不匹配", result(a, R.color.color_match_unknow));
    }

    @Test
    public void netLoadShowsBlacklistAndLevel() throws Exception {
        Activity a = Checks.open(Checks.home(), R.id.net_load_layout, NetLoadCheckActivity.class);
        Checks.refusesEmpty(a, "身份证号码不能为空");
        check(a, "张三", ZHANG, "13800138000");
        assertEquals("恭喜，未命中黑名单！", result(a, R.color.color_match_green));
        check(a, "李秀英", LI, "18621001234");
        assertEquals("很抱歉，命中网贷黑名单！风险等级：低", result(a, R.color.color_match_red));
        check(a, "王建国", WANG, "17701234567");
        assertEquals("很抱歉，命中网贷黑名单！风险等级：高", result(a, R.color.color_match_red));
        // Only the ID changes: WANG's number with its last digit 1 replaced by 0, which the screen
        // reports as a format error.
        check(a, null, "440305199211083310", null);
        assertEquals("身份证号码格式不正确", result(a, R.color.color_match_unknow));
        StubServer.notJson();
        check(a, "王建国", WANG, "17701234567");
        // With the non-JSON answer, the no-result text is shown in black.
        assertEquals("查询无结果返回，请联系开发商！", result(a, R.color.color_black));
    }

    @Test
    public void professionalQualificationsListsTheRows() throws Exception {
        Activity a = Checks.open(Checks.home(), R.id.professional_qua_layout, ProfessionalQuaCheckActivity.class);
        Checks.refusesEmpty(a, "身份证号码不能为空");
        check(a, "王建国", WANG, null);
        assertEquals("查找到 2 条记录！", result(a, R.color.color_match_green));
        assertEquals(List.of("查找到 2 条记录！", "焊工", "4403052018004567", "人力资源和社会保障部", "三级（高级工）",
                "叉车司机", "T440305202100891", "深圳市市场监督管理局", "N1"), rows(a));
        StubServer.notJson();
        check(a, "王建国", WANG, null);
        // With that answer, the list holds only the no-result line.
        assertEquals(List.of("查询无结果返回，请联系开发商！"), rows(a));
        assertEquals("查询无结果返回，请联系开发商！", result(a, R.color.color_black));
        StubServer.start();
        check(a, "李秀英", LI, null);
        assertEquals(List.of("没有信息"), rows(a));
        check(a, "李四", LI, null);
        // On this screen the name mismatch text is expected in the green colour.
        assertEquals("身份证号与姓名不匹配", result(a, R.color.color_match_green));
    }

    @Test
    public void crediblePersonListsTheDishonestRecords() throws Exception {
        Activity a = Checks.open(Checks.home(), R.id.credible_person_layout, CrediblePersonCheckActivity.class);
        Checks.refusesEmpty(a, "姓名不能为空");
        check(a, "王建国", WANG, null);
        assertEquals("查找到 2 条姓名是 王建国 的失信记录！", result(a, R.color.color_match_red));
        List<String> rows = rows(a);
        // The masked ID keeps the first ten and last four of the 18 digits. Both records carry it,
        // and only one row holds this case number.
        assertEquals(rows.toString(), 2, rows.stream().filter(t -> t.contains("4403051992****3311")).count());
        assertEquals(1, rows.stream().filter(t -> t.contains("(2022)粤0305执3301号")).count());
        // With an empty ID the lookup goes by name alone and still finds the same two records.
        check(a, "王建国", "", null);
        assertEquals("查找到 2 条姓名是 王建国 的失信记录！", result(a, R.color.color_match_red));
        StubServer.notJson();
        check(a, "王建国", WANG, null);
        assertEquals(List.of("查询无结果返回，请联系开发商！"), rows(a));
        StubServer.start();
        check(a, "张三", ZHANG, null);
        assertEquals(List.of("没有信息"), rows(a));
        check(a, "张三", LI, null);
        assertEquals("身份证号与姓名不匹配", result(a, R.color.color_match_green));
    }

    @Test
    public void haveCarNumShowsTheCount() throws Exception {
        Activity a = Checks.open(Checks.home(), R.id.have_car_num_layout, HaveCarNumActivity.class);
        Checks.refusesEmpty(a, "姓名不能为空");
        check(a, "王建国", WANG, null);
        // The count and the name come back in one line, shown in green.
        assertEquals("王建国 名下有 2 辆车。 查询成功", result(a, R.color.color_match_green));
        check(a, "张三", WANG, null);
        assertEquals("身份证号与姓名不匹配", result(a, R.color.color_match_unknow));
        StubServer.notJson();
        check(a, "王建国", WANG, null);
        assertEquals("查询无结果返回，请联系开发商！", result(a, R.color.color_black));
    }
}
