/*
 * Builds one menu entry whose icon drawable depends on both its label and the current date. The
 * constructor first checks seven date windows read from SharedPreferences and turns the last one
 * that contains the current moment into a code. It then matches the label against a fixed set of
 * names and picks that name's base drawable or its variant for the code. The result is fixed at
 * construction; getIconRes and getType only read what the constructor stored, so an item built
 * before a window opens keeps its old icon until it is built again.
 */
package velravo.vhs.healthrun.entity;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import velravo.vhs.healthrun.R;

public class MenuItem {
    /**
     * Stored unchanged from the constructor argument and returned by getType; the icon choice
     * never looks at it.
     */
    private int type;
    private String menuName;
    /**
     * Stays 0 when the label matches none of the known names, because no block assigns it in that
     * case.
     */
    private int iconRes;
    /**
     * Window codes used below: jd gives 1, gq 2, qx 3, sd 4, zq 5 and dw 7, while the ld window is
     * given the literal 6.
     */
    private final int codeOne = 1;
    private final int codeTwo=2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven =7;
    /**
     * Captured when the object is created, before the constructor body runs, so every window is
     * compared against the same instant.
     */
    Date today = new Date();
    /**
     * Parses a day into its midnight in the device's default time zone; each MenuItem has its own
     * formatter, so none is shared between objects.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
   /**
    * menuName must be non-null: a null label throws NullPointerException at the first equals. A
    * null sharedPre instead fails inside the try, is swallowed by the catch, and leaves change at
    * 0.
    */
   public MenuItem(String menuName, int type,SharedPreferences sharedPre) {
        this.type = type;
        // 0 means no window is open, and every block then keeps its base icon.
        int change =0;
        try {
            // A missing key falls back to the default, and a window whose begin and end are the
            // same day can never match, because no instant is both after and before that one
            // midnight.
            Date ld_timeStart = dateFormat.parse(sharedPre.getString("ldBegin","2016-01-01"));
            Date ld_timeEnd = dateFormat.parse(sharedPre.getString("ldEnd","2016-01-01"));
            // Strict bounds: the begin day counts from just after its midnight and the end day is
            // excluded. For begin D and end D+1, any moment on day D after 00:00:00.000 matches,
            // and nothing on day D+1 does.
            if(today.getTime()>ld_timeStart.getTime()&&today.getTime()<ld_timeEnd.getTime()){
                change=6;
            }
            // The checks run in a fixed order and each match overwrites change, so when windows
            // overlap the later one wins: open ld and gq windows give 2, and dw, checked last,
            // wins over every other.
            Date jd_timeStart = dateFormat.parse(sharedPre.getString("jdBegin","2016-01-01"));
            Date jd_timeEnd = dateFormat.parse(sharedPre.getString("jdEnd","2016-01-01"));
            if(today.getTime()>jd_timeStart.getTime()&&today.getTime()<jd_timeEnd.getTime()){
                change=codeOne;
            }
            Date gq_timeStart = dateFormat.parse(sharedPre.getString("gqBegin","2016-01-01"));
            Date gq_timeEnd = dateFormat.parse(sharedPre.getString("gqEnd","2016-01-01"));
            if(today.getTime()>gq_timeStart.getTime()&&today.getTime()<gq_timeEnd.getTime()){
                change=codeTwo;
            }
            Date qx_timeStart = dateFormat.parse(sharedPre.getString("qxBegin","2016-01-01"));
            Date qx_timeEnd = dateFormat.parse(sharedPre.getString("qxEnd","2016-01-01"));
            if(today.getTime()>qx_timeStart.getTime()&&today.getTime()<qx_timeEnd.getTime()){
                change=codeThree;
            }
            Date sd_timeStart = dateFormat.parse(sharedPre.getString("sdBegin","2016-01-01"));
            Date sd_timeEnd = dateFormat.parse(sharedPre.getString("sdEnd","2016-01-01"));
            if(today.getTime()>sd_timeStart.getTime()&&today.getTime()<sd_timeEnd.getTime()){
                change=codeFour;
            }
            Date zq_timeStart = dateFormat.parse(sharedPre.getString("zqBegin","2016-01-01"));
            Date zq_timeEnd = dateFormat.parse(sharedPre.getString("zqEnd","2016-01-01"));
            if(today.getTime()>zq_timeStart.getTime()&&today.getTime()<zq_timeEnd.getTime()){
                change=codeFive;
            }
            Date dw_timeStart = dateFormat.parse(sharedPre.getString("dwBegin","2016-01-01"));
            Date dw_timeEnd = dateFormat.parse(sharedPre.getString("dwEnd","2016-01-01"));
            if(today.getTime()>dw_timeStart.getTime()&&today.getTime()<dw_timeEnd.getTime()){
                change=codeSeven;
            }

        }catch (Exception e){

        }
        // Labels are compared exactly and all differ, so at most one block below runs. Each block
        // sets its base drawable first, so that change 0, or a code with no branch, still gets an
        // icon; then at most one code branch replaces it.
        if (menuName.equals("健康行")) {
            iconRes = R.drawable.menu_healthrun;
            if(change==6){
                iconRes=R.drawable.menu_healthrun_labday;
            }
           // Example: with only the jd window open, change is 1 and the icon becomes
           // menu_healthrun_jd.
           if(change==codeOne){
               iconRes = R.drawable.menu_healthrun_jd;
           } if(change==codeTwo){
                iconRes = R.drawable.menu_healthrun_gq;
                }
           if(change==codeThree){
                iconRes = R.drawable.menu_healthrun_qx;
                }
           if(change==codeFour){
                iconRes = R.drawable.menu_healthrun_sd;
                }
            if(change==codeSeven){
                iconRes = R.drawable.menu_healthrun_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_healthrun_zq;
            }
        }
        // With both the gq and dw windows open, change is 7, so this label ends on menu_xgdd_dw
        // rather than menu_xgdd_gq.
        if (menuName.equals("星光大道")) {
            iconRes = R.drawable.menu_xgdd;
            if(change==6){
                iconRes=R.drawable.menu_xgdd_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_xgdd_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_xgdd_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_xgdd_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_xgdd_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_xgdd_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_xgdd_zq;
            }
        }
        // With only the ld window open, change is 6 and the icon becomes menu_score_labday.
        if (menuName.equals("积分乐园")) {
            iconRes = R.drawable.menu_score;
            if(change==6){
                iconRes=R.drawable.menu_score_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_score_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_score_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_score_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_score_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_score_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_score_zq;
            }
        }
        // Code 3 from the qx window selects menu_xinrong_qx; with no window open the base
        // menu_xinrong stays.
        if (menuName.equals("心和谐")) {
            iconRes = R.drawable.menu_xinrong;
            if(change==6){
                iconRes=R.drawable.menu_xinrong_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_xinrong_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_xinrong_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_xinrong_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_xinrong_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_xinrong_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_xinrong_zq;
            }
        }
        // Code 4 from the sd window selects menu_jhqf_sd; a later dw match would replace it with
        // menu_jhqf_dw.
        if (menuName.equals("星湖企服")) {
            iconRes = R.drawable.menu_jhqf;
            if(change==6){
                iconRes=R.drawable.menu_jhqf_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_jhqf_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_jhqf_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_jhqf_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_jhqf_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_jhqf_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_jhqf_zq;
            }
        }
        // Code 5 from the zq window selects menu_ykyy_zq; if the stored sd dates fail to parse,
        // the zq check is skipped and the earlier code stays.
        if (menuName.equals("要客邀约")) {
            iconRes = R.drawable.menu_ykyy;
            if(change==6){
                iconRes=R.drawable.menu_ykyy_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_ykyy_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_ykyy_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_ykyy_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_ykyy_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_ykyy_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_ykyy_zq;
            }
        }
        // Code 2 from the gq window selects menu_call_gq; code 6 selects menu_call_labday.
        if (menuName.equals("一键呼")) {
            iconRes = R.drawable.menu_call;
            if(change==6){
                iconRes=R.drawable.menu_call_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_call_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_call_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_call_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_call_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_call_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_call_zq;
            }
        }
        // Code 7 from the dw window selects menu_xinfu_test_dw; any code outside 1 to 7 keeps
        // menu_xinfu_test.
        if (menuName.equals("幸福指数")) {
            iconRes = R.drawable.menu_xinfu_test;
            if(change==6){
                iconRes=R.drawable.menu_xinfu_test_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_xinfu_test_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_xinfu_test_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_xinfu_test_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_xinfu_test_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_xinfu_test_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_xinfu_test_zq;
            }
        }
        // With the ld and qx windows both open, change is 3 and the icon becomes menu_jykl_qx.
        if (menuName.equals("星湖康联")) {
            iconRes = R.drawable.menu_jykl;
            if(change==6){
                iconRes=R.drawable.menu_jykl_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_jykl_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_jykl_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_jykl_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_jykl_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_jykl_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_jykl_zq;
            }
        }
        // Code 1 selects menu_good_doctor_jd; with all windows closed the base menu_good_doctor
        // stays.
        if (menuName.equals("绝世好医")) {
            iconRes = R.drawable.menu_good_doctor;
            if(change==6){
                iconRes=R.drawable.menu_good_doctor_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_good_doctor_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_good_doctor_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_good_doctor_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_good_doctor_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_good_doctor_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_good_doctor_zq;
            }
        }
        // Code 4 selects menu_group_sd, and code 6 selects menu_group_labday.
        if (menuName.equals("团购")) {
            iconRes = R.drawable.menu_group;
            if(change==6){
                iconRes=R.drawable.menu_group_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_group_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_group_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_group_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_group_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_group_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_group_zq;
            }
        }
        // Code 5 selects menu_step_zq; with overlapping zq and dw windows dw wins and the icon is
        // menu_step_dw.
        if (menuName.equals("计步器")) {
            iconRes = R.drawable.menu_step;
            if(change==6){
                iconRes=R.drawable.menu_step_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_step_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_step_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_step_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_step_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_step_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_step_zq;
            }
        }
        // Code 2 selects menu_e_school_gq; code 0 keeps the base drawable set on the next line.
        if (menuName.equals("E校园")) {
            iconRes = R.drawable.menu_e_schoo;
            if(change==6){
                iconRes=R.drawable.menu_e_school_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_e_school_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_e_school_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_e_school_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_e_school_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_e_school_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_e_school_zq;
            }
        }
        // Code 3 selects menu_health_hourse_qx, and code 7 selects menu_health_hourse_dw.
        if (menuName.equals("健康小屋")) {
            iconRes = R.drawable.menu_health_hourse;
            if(change==6){
                iconRes=R.drawable.menu_health_hourse_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_health_hourse_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_health_hourse_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_health_hourse_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_health_hourse_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_health_hourse_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_health_hourse_zq;
            }
        }
        // Code 6 selects menu_venue_labday; code 1 selects menu_venue_jd.
        if (menuName.equals("场馆预订")) {
            iconRes = R.drawable.menu_venue;
            if(change==6){
                iconRes=R.drawable.menu_venue_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_venue_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_venue_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_venue_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_venue_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_venue_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_venue_zq;
            }
        }
        // Code 4 selects menu_evaluation_sd; code 5 selects menu_evaluation_zq.
        if (menuName.equals("健康测评")) {
            iconRes = R.drawable.menu_evaluation;
            if(change==6){
                iconRes=R.drawable.menu_evaluation_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_evaluation_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_evaluation_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_evaluation_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_evaluation_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_evaluation_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_evaluation_zq;
            }
        }
        // Code 2 selects menu_meeting_gq; with no window open the icon stays menu_meeting.
        if (menuName.equals("会议")) {
            iconRes = R.drawable.menu_meeting;
            if(change==6){
                iconRes=R.drawable.menu_meeting_labday;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_meeting_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_meeting_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_meeting_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_meeting_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_meeting_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_meeting_zq;
            }
        }
        // The ld and dw branches reassign the base drawable, so under codes 6 and 7 this label
        // shows the same icon as with no window open.
        if (menuName.equals("两会动态")) {
            iconRes = R.drawable.menu_two_meeting;
            if(change==6){
                iconRes=R.drawable.menu_two_meeting;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_two_meeting_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_two_meeting_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_two_meeting_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_two_meeting_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_two_meeting;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_two_meeting_zq;
            }
        }
        // This label uses the new_mall drawable family, with new_mall_ld for code 6 and
        // new_mall_dw for code 7.
        if (menuName.equals("精准扶贫")) {
            iconRes = R.drawable.new_mall;
            if(change==6){
                iconRes=R.drawable.new_mall_ld;
            }
            if(change==codeOne){
                iconRes = R.drawable.new_mall_jd;
            } if(change==codeTwo){
                iconRes = R.drawable.new_mall_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.new_mall_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.new_mall_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.new_mall_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.new_mall_zq;
            }
        }
        // Code 1 selects jbyy_jj and code 6 selects jbyy_ld; the other codes use the suffix of
        // their window key.
        if (menuName.equals("星博预约")) {
            iconRes = R.drawable.jbyy;
            if(change==6){
                iconRes=R.drawable.jbyy_ld;
            }
            if(change==codeOne){
                iconRes = R.drawable.jbyy_jj;
            } if(change==codeTwo){
                iconRes = R.drawable.jbyy_gq;
            }
            if(change==codeThree){
                iconRes = R.drawable.jbyy_qx;
            }
            if(change==codeFour){
                iconRes = R.drawable.jbyy_sd;
            }
            if(change==codeSeven){
                iconRes = R.drawable.jbyy_dw;
            }
            if(change==codeFive){
                iconRes = R.drawable.jbyy_zq;
            }
        }
        // Every branch reassigns menu_jxy, so this label's icon does not change with the date.
        if (menuName.equals("交享阅")) {
            iconRes = R.drawable.menu_jxy;
            if(change==6){
                iconRes=R.drawable.menu_jxy;
            }
            if(change==codeOne){
                iconRes = R.drawable.menu_jxy;
            } if(change==codeTwo){
                iconRes = R.drawable.menu_jxy;
            }
            if(change==codeThree){
                iconRes = R.drawable.menu_jxy;
            }
            if(change==codeFour){
                iconRes = R.drawable.menu_jxy;
            }
            if(change==codeSeven){
                iconRes = R.drawable.menu_jxy;
            }
            if(change==codeFive){
                iconRes = R.drawable.menu_jxy;
            }
        }
        // Kept exactly as passed; the lookup above used this same string with no trimming or case
        // folding.
        this.menuName = menuName;
    }
    /**
     * Returns the drawable id fixed at construction, or 0 when the label was not recognised; the
     * date is not checked again.
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns the constructor's type argument as given.
     */
    public int getType() {
        return type;
    }
}
